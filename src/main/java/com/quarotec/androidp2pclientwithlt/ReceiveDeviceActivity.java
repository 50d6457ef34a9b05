/*
 * Shows a QR code built from the stored login phone number, sized to two thirds of the shorter
 * screen side. The page closes when a matching EventBus message arrives. onCreate binds views,
 * registers on the default EventBus, styles the toolbar, builds the encoder, picks the QR text and
 * creates the brightness helper. onStart and onStop hand the window to that helper, and onDestroy
 * unregisters and recycles the bitmap. The bitmap field is shared by creation, the share branch of
 * onClick and destruction; that branch writes it to a PNG and passes it to a send intent.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.deviceSettings.ShareDeviceNoticeManageActivity;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;
import com.quarotec.androidp2pclientwithlt.utils.QrBrightnessControl;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.github.yoojia.zxing.qrcode.Encoder;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiveDeviceActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    Typeface mIconfont;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title ;

    @BindView(R.id.tv_open_share_me_page)
    TextView tv_open_share_me_page;

    /**
     * 二维码显示控件
     * */
    @BindView(R.id.qr_show_view)
    ResizableImageView qr_show_view;
    @BindView(R.id.btn_receive)
    StateButton btn_receive;
    Handler handler = new Handler();
    Encoder mEncoder;
    /**
     * Set only in onCreate, and only when encoding runs; it stays null if the QR text is empty,
     * which is why onDestroy checks it before recycling.
     */
    Bitmap _QRCodeImage;
    private static final String TAG = "ReceiveDeviceActivity";

    QrBrightnessControl mQrBrightnessControl;

    /** 后加APP类型 */
    private String appType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_device);

        /** 修改状态栏背景 状态栏字体为深色 */
        StatusBarUtil.setColor(ReceiveDeviceActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(ReceiveDeviceActivity.this);

        // Must run after setContentView and before any bound field below is touched, or those
        // fields are still null.
        ButterKnife.bind(this);
        /** 初始化EventBus */
        EventBus.getDefault().register(this);


        /**
         * 设置字体图标
         * */
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        // The icon glyphs render only because this typeface is applied to both buttons before the
        // icon string is set as their text.
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        /** “我的二维码”设置 */
        toolbar_title.setText(R.string.my_qr_code);

        /**
         * 设置按钮可操作
         * */
        main_toolbar_iv_left.setOnClickListener(this);

        tv_open_share_me_page.setOnClickListener(this);

        btn_receive.setOnClickListener(this);
        // Hidden right after its listener is set, so the share branch in onClick runs only once
        // this button is made visible.
        btn_receive.setVisibility(View.GONE);


        /*-----------------二维码生成-----------------------*/
        /**
         * 获取屏幕尺寸
         * */
        WindowManager wm=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // These give the current display size in pixels, so width and height swap with
        // orientation.
        int logicWidth = display.getWidth();
        int logicHeight = display.getHeight();
        // Two thirds of the shorter side keeps the square code on screen in either orientation;
        // for example 1080x1920 gives 1080*2/3 = 720 pixels, using integer division.
        int qr_size = logicWidth < logicHeight ? logicWidth*2/3 : logicHeight*2/3;
        /**
         * 二维码编码器
         * */
        mEncoder = new Encoder.Builder().setBackgroundColor(Color.WHITE)
                .setCodeColor(Color.BLACK)
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(qr_size)
                .setOutputBitmapHeight(qr_size)
                .build();

        /**
         * 登录用的手机号
         * */
        String ownerLoginUserName = PreferencesStoreCw.GetOwnerLoginPhoneNumber(this);

        // When APP_CUSTOM_TYPE_AC18PRO equals 2 and the area is APP_AREA_CN, the QR text is the
        // phone number alone, with no app type suffix.
        if(2 == P2PDefines.APP_CUSTOM_TYPE_AC18PRO && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_CN)){
            String qr_content = ownerLoginUserName;
            // An empty or null phone number leaves the view without an image and the bitmap field
            // null.
            if(!TextUtils.isEmpty(qr_content)) {
                // 生成二维码
                _QRCodeImage = mEncoder.encode(qr_content);
                qr_show_view.setImageBitmap(_QRCodeImage);
            }
        }else{
            String qr_content;

            // Stays -1 when none of the conditions below match, which gives an app type such as
            // "A-1".
            int appCustomType = -1;
            /**
             * 自定义APP类型 AC18PRO-0 FN-1 GW-2
             */
            if (2 == P2PDefines.APP_CUSTOM_TYPE_AC18PRO && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_OTHER)) {
                appCustomType = 0;
            } else if ((2 == P2PDefines.APP_CUSTOM_TYPE_FN && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_CN)) || (2 == P2PDefines.APP_CUSTOM_TYPE_FN && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_OTHER))) {
                appCustomType = 1;
            } else if ((2 == P2PDefines.APP_CUSTOM_TYPE_GW && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_CN)) || (2 == P2PDefines.APP_CUSTOM_TYPE_GW && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_OTHER))) {
                appCustomType = 2;
            }

            // An area value of "A" gives the prefix A; any other non-empty value gives B.
            if (!TextUtils.isEmpty(AppStatic.APP_AREA)) {
                if (AppStatic.APP_AREA.equals("A")) {
                    appType = "A" + appCustomType;
                } else {
                    appType = "B" + appCustomType;
                }
            }

            // For example, phone 123 with app type B1 gives "123;B1".
            qr_content = ownerLoginUserName + ";" + appType;
            // The separator makes this text non-empty even without a phone number, so encoding
            // always runs in this branch.
            if(!TextUtils.isEmpty(qr_content)) {
                // 生成二维码
                _QRCodeImage = mEncoder.encode(qr_content);
                qr_show_view.setImageBitmap(_QRCodeImage);
            }
        }

        /**
         * 扫码时的屏幕亮度控制
         * */
        mQrBrightnessControl = new QrBrightnessControl();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStopWindow in onStop, so the helper gets the window each time the page
        // becomes visible and releases it each time the page is hidden.
        mQrBrightnessControl.onStartWindow(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mQrBrightnessControl.onStopWindow(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**  解除EventBUs订阅 */
        EventBus.getDefault().unregister(this);

        /**  释放Bitmap资源 */
        if (_QRCodeImage != null) {
            // A recycled bitmap can no longer be drawn or compressed, so this happens only in
            // onDestroy.
            _QRCodeImage.recycle();
        }
    }

    /**
     * 按钮点击事件
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();

                break;

            case R.id.tv_open_share_me_page:
                ActivityUtils.startActivity(ShareDeviceNoticeManageActivity.class);
                break;

            case R.id.btn_receive:
                try {
                    /**
                     * 1.保存即将要分享出去的二维码图片
                     * */
                    String qrImagePath = GlobalData.storage_dir0 + P2PDefines.APP_DIR + "/MyQrCode.png";
                    if(FileUtils.isFileExists(qrImagePath)) {
                        // Removes the earlier file so the new PNG takes its place.
                        FileUtils.delete(qrImagePath);
                    }

                    File f = new File(qrImagePath);
                    FileOutputStream fos = new FileOutputStream(f);
                    //压缩到输出流中,100表示不进行压缩
                    _QRCodeImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    // Flushed and closed before the intent is built, so the receiving app reads
                    // the complete file.
                    fos.close();

                    /**
                     * 2.第三方分享出去
                     * */
                    //分享文件地址
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    Uri uri = Uri.fromFile(new File(qrImagePath));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    ActivityUtils.startActivity(intent);

                } catch (Exception e) {
                    // Any failure while writing or starting the share is only printed, and the
                    // page stays open.
                    e.printStackTrace();
                }
                break;


            default:
                break;
        }
    }

    /**
     * EventBus消息处理
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msgEvent) {
        // Only message type 24592 is acted on: it sets the device-list refresh flag and closes
        // this page; every other type is ignored.
        switch (msgEvent._msg_type) {
            case 24592:
                GlobalData.refresh_device_list_mark = true;
                finish();
                break;
        }
    }//Event
}
