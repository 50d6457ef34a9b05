/*
 * Hands Wi-Fi provisioning data to an IPC camera in two ways at once, a cycling series of QR code
 * frames and a PCM sound wave, and then watches for the camera to appear. onCreate builds one
 * semicolon-separated info string through getArea and sendToDevice. It then turns that string into
 * mWifiBytes (raw, for the sound wave) and mWifiInfo (Base64, for the QR frames), so those calls
 * must finish before onStart reads either field. onStart starts the LAN search, the one-second QR
 * refresh on mHandle and the sound-wave thread, and onStop stops all three. Separately, a
 * background chain of getAliDevList calls polls the bound-device list, and getDiffrent opens the
 * bind screen once a new owned device shows up or onDestroy sets isDestory; a LAN search hit whose
 * config code matches GlobalData.wificfg_wifi_code opens the Wi-Fi connection screen instead.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.CW.AliDeviceInfo;
import com.quarotec.androidp2pclientwithlt.CW.ListBindingDeviceRequest;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.audio.StreamAudioPlayer;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.quarotec.androidp2pclientwithlt.utils.QrBrightnessControl;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.yoojia.zxing.qrcode.Encoder;
import com.jaeger.library.StatusBarUtil;
import com.sj.soundwave.CwSoundwaveCtrl;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.impl.SearchIPCEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过二维码为IPC设备配网.
 *
 */
public class DeviceScanQrCodeActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "DeviceScanQrCode";
    private final static String DEV_LIST = "DEVLIST";

    private StringBuilder infoBuilder;// 用于构建显示内容的字符串构建器
    /**
     * Read from the "camera_type" intent extra; the value "1" selects which bottom tip onCreate
     * shows.
     */
    private String camera_type;

    @BindView(R.id.example_image)
    ResizableImageView example_image;

    @BindView(R.id.tv_bottom_tip)
    TextView tv_bottom_tip;

    @BindView(R.id.tv_bottom_tip1)
    TextView tv_bottom_tip1;

    @BindView(R.id.btn_next)
    StateButton btn_next;
    /**
     * Builds square QR bitmaps whose side is set in onCreate from the screen size.
     */
    Encoder mEncoder;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    Typeface mIconfont;

    @BindView(R.id.scan_qrcode_hint)
    SimpleDraweeView scan_qrcode_hint;
    private String account;
    private String areaStr;

    /**
     * The info string's bytes plus one trailing zero byte, fed to the sound-wave generator;
     * mWifiInfo is their Base64 without line wraps, split across QR frames.
     */
    byte[] mWifiBytes;
    String mWifiInfo;

    QrBrightnessControl mQrBrightnessControl;
    /**
     * Created at construction without a listener. sendToDevice replaces it with a listening
     * instance only when SSID and password are both set; otherwise onStart searches with this one
     * and no result is handled.
     */
    SearchIPCEngine mSearchEngine = SearchIPCEngine.newInstance(this);
    /**
     * Created while the activity is constructed on the main thread, so mRefreshRunnable runs on
     * the UI thread and may set the image directly.
     */
    Handler mHandle = new Handler();
    Handler mAudioPlayHandle = new Handler();
    Thread mPlaySoundThread;
    MediaPlayer mAudioPlayer;
    /**
     * Loop flag of mSoundWaveRun; clearing it lets the sound thread finish its current step, stop
     * the generator and release the stream player.
     */
    boolean mPlaySound = true;
    List<AliDeviceInfo> list = new ArrayList<>();
    /**
     * Number of Base64 characters, not raw bytes, carried by each QR frame.
     */
    static int BYTE_EACH_TIME = 8;

    List<AliDeviceInfo> aliDeviceList = new ArrayList<>();
    public List<AliDeviceInfo> aliDeviceInfosList = new ArrayList<>();
    public List<AliDeviceInfo> aliDeviceInfosNewList = new ArrayList<>();
    /**
     * Snapshot of the bound-device list from the first request; every later poll is diffed against
     * this same baseline, which is not refreshed.
     */
    List<AliDeviceInfo> oldList = new ArrayList<>();
    int count = 0;
    /**
     * 判断绑定完成后是否回退到添加设备界面,而onDestroy()方法调用后，后面的接口不在请求
     */
    private boolean isDestory = false;

    /**
     * conutdown二十五秒后才能点击下一步按钮
     */
    private long midTime = 25;
    private Timer timer;

    /**
     * Requests the bound-device list. With type 0 the result becomes the oldList baseline and a
     * second request with type 1 follows at once; with type 1 the result goes to getDiffrent,
     * which requests again until a new device is found or the activity is destroyed. A failure
     * ends the polling chain, since onFailed does nothing.
     */
    public void getAliDevList(final int type) {
        ListBindingDeviceRequest listBindingDeviceRequest = new ListBindingDeviceRequest();
        listBindingDeviceRequest.request(2, new ListBindingDeviceRequest.Callback() {
            @Override
            public boolean isPointToMainThread() {
                return false;
            }

            @Override
            public void onSuccess(List<AliDeviceInfo> newList) {
                if (type == 0) {
                    oldList = newList;
                    getAliDevList(1);
                } else {
                    getDiffrent(oldList, newList);
                }
            }

            @Override
            public void onFailed(int error, String msg) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan_qrcode);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);
        // The toolbar buttons use the icon font, so the back text set below is drawn as a glyph.
        mIconfont=Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.device_scan));
        main_toolbar_iv_left.setOnClickListener(this);
        tv_bottom_tip.setOnClickListener(this);
        tv_bottom_tip1.setOnClickListener(this);
        mQrBrightnessControl=new QrBrightnessControl();
        getIntentData();
        // Exactly one bottom tip is made visible; both lead to the same reset hint screen in
        // onClick.
        if (camera_type.equals("1")||!GlobalData.judge_frequency) {
            tv_bottom_tip1.setVisibility(View.VISIBLE);
        } else {
            tv_bottom_tip.setVisibility(View.VISIBLE);
        }

        WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕的宽和高
        //noinspection deprecation
        int width=wm.getDefaultDisplay().getWidth() ;
        //noinspection deprecation
        int height=wm.getDefaultDisplay().getHeight() ;
        int bitmap_width;
        // QR side is two thirds of the shorter screen side, e.g. 1080 x 1920 gives 720 px, used
        // for both width and height.
        if(width<height){
            bitmap_width=width*2/3;
        }else{
            bitmap_width=height*2/3;
        }
        //设置背景色之前，整个QRCode是可以设置透明度的，请设置codeColor的alpha值
        mEncoder = new Encoder.Builder()
                .setBackgroundColor(Color.WHITE)
                .setCodeColor(Color.BLACK)
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(bitmap_width)
                .setOutputBitmapHeight(bitmap_width)
                .build();

        infoBuilder = new StringBuilder();// 初始化字符串构建器

        // The phone number goes into the U: field of the info string.
        account = PreferencesStoreCw.GetOwnerLoginPhoneNumber(DeviceScanQrCodeActivity.this);

        // 配网码取当前秒级时间戳的后4位
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Example: 1234567890 seconds gives code 7890; the same code must come back as a searched
        // camera's P2PNETCFGCODE. The fixed fallback is used only if substring throws.
        try {
            GlobalData.wificfg_wifi_code = time.substring(time.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            GlobalData.wificfg_wifi_code = "9527";
        }
        Log.d(TAG, "GlobalData.wificfg_wifi_code:" + GlobalData.wificfg_wifi_code);
        // At most one custom type is picked, checked in this order, giving typeIndex 0, 1 or 2; if
        // none equals 2, getArea is never called, infoBuilder gets no fields and no search
        // listener is installed.
        if (P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 2) {
            getArea(0);
        } else if (P2PDefines.APP_CUSTOM_TYPE_FN == 2) {
            getArea(1);
        } else if (P2PDefines.APP_CUSTOM_TYPE_GW == 2) {
            getArea(2);
        }
        // getArea must already have filled infoBuilder here, since the bytes are taken only once.
        byte[] infoBytes = infoBuilder.toString().getBytes();
        Log.d(TAG, "onCreate:infoBuilder length：" + infoBuilder.length());

        // The array is one byte longer than the text, so it ends in a zero byte that the copy
        // leaves untouched; both the sound wave and the Base64 include it.
        mWifiBytes = new byte[infoBytes.length + 1];
        System.arraycopy(infoBytes, 0, mWifiBytes, 0, infoBytes.length);
        mWifiInfo = Base64.encodeToString(mWifiBytes, Base64.NO_WRAP);
        // Initialised once here, before mSoundWaveRun calls Start on each onStart.
        CwSoundwaveCtrl.init();
        Log.d(TAG, "content.length:" + mWifiBytes.length);

        //for gif
        Uri uri = Uri.parse("res:///2131230947");
        // Fresco controller that autoplays the animated hint image.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        scan_qrcode_hint.setController(controller);

        // The first list request runs off the main thread; the rest of the polling chain continues
        // from the request callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAliDevList(0);
            }
        }).start();

        countDownTwentyFive();

    }

    /**
     * count down 25s to click next button
     */
    private void countDownTwentyFive() {
        // The Timer thread decrements midTime once a second starting immediately; the first run
        // turns 25 into 24, so it reaches 0 on the 25th run, about 24 seconds in, and the button
        // is enabled on the UI thread. The timer keeps running until onDestroy cancels it.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {

                midTime--;
                // Java's remainder keeps the sign, so once midTime goes negative it only gives
                // zero again at -60, -120 and so on.
                long secondsLeft = midTime % 60;

                if (secondsLeft == 0) runOnUiThread(() -> {
                    btn_next.setClickable(true);
                    btn_next.setBackgroundResource(R.color.btn_green_pressed);
                    // Next leads to the LAN search screen; this listener is attached only when the
                    // countdown hits zero.
                    btn_next.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.startActivity(new Intent(DeviceScanQrCodeActivity.this, LanSearchP2pDevsActivity.class));
                        }
                    });
                    System.out.println("还剩：" + secondsLeft + "秒");
                });
            }
        };

        timer.schedule(task, 0, 1000);
    }


    /**
     * Chooses the area code and appends typeIndex to it as text. A stored area equal to the
     * mainland China label selects APP_AREA_CN and any other stored value APP_AREA_OTHER; with no
     * stored area, the global AppStatic.APP_AREA decides.
     */
    public void getArea(int typeIndex) {
        if (!TextUtils.isEmpty(areaStr)) {

            if (areaStr.equals("中国大陆")) {
                sendToDevice(AppStatic.APP_AREA_CN + typeIndex);
            } else {
                sendToDevice(AppStatic.APP_AREA_OTHER + typeIndex);
            }
        } else {
            if (AppStatic.APP_AREA.equals(AppStatic.APP_AREA_CN)) {
                sendToDevice(AppStatic.APP_AREA_CN + typeIndex);
            } else {
                sendToDevice(AppStatic.APP_AREA_OTHER + typeIndex);
            }
        }

    }

    /**
     * Appends KEY:value; fields to infoBuilder: with SSID and password, S, P, C (config code), U
     * (account) and I (area), e.g. S:home;P:pw;C:7890;U:...;I:...; and without them only U and I.
     * Only the full form installs the search listener, which matches cameras by the C code that
     * only this form carries.
     */
    private void sendToDevice(String area) {
        if (!TextUtils.isEmpty(GlobalData.wificfg_wifi_ssid) && !TextUtils.isEmpty(GlobalData.wificfg_wifi_password)) {
            // 构造用于配网的字符串,将信息封装为一个单一的字符串部署进QRCode里面.
            infoBuilder.append("S:");
            infoBuilder.append(GlobalData.wificfg_wifi_ssid);
            infoBuilder.append(";");
            infoBuilder.append("P:");
            infoBuilder.append(GlobalData.wificfg_wifi_password);
            infoBuilder.append(";");
            infoBuilder.append("C:");// 配网码
            infoBuilder.append(GlobalData.wificfg_wifi_code);
            infoBuilder.append(";");
            infoBuilder.append("U:");
            infoBuilder.append(account);
            infoBuilder.append(";");
            infoBuilder.append("I:");
            infoBuilder.append(area);
            infoBuilder.append(";");

            // The new engine replaces the one made at construction; onStart, onStop and onDestroy
            // all use whatever this field holds.
            mSearchEngine = SearchIPCEngine.newInstance(this);
            mSearchEngine.setListener(new SearchIPCEngine.OnIPCSearchedListener() {

                @Override
                public void OnIPCSearched(NetSDK_IPC_ENTRY entry) {
                    Log.d(TAG, "onCreate:infoBuilder OnIPCSearched:IPC搜索 + " + entry.getP2PID());
                    // 处理新搜索到的IPC结果.
                    if (!TextUtils.isEmpty(entry.getP2PID()) && !TextUtils.isEmpty(entry.getP2PNETCFGCODE())) {

                        // 过滤掉已经在列表里面的IPC
                        if (GlobalData.except_devices.contains(entry.getP2PID())) {
                            return;
                        }

                        String ipc_sn = entry.getIpc_sn();
                        String p2p_id = entry.getP2PID();
                        String p2p_cfg_code = entry.getP2PNETCFGCODE();

                        Log.d(TAG, "onCreate:infoBuilder new IPC SN:" + ipc_sn + " P2PID:" + p2p_id);

                        // 配网码一样才是本次寻找到的IPC.
                        if (p2p_cfg_code.trim().compareToIgnoreCase(GlobalData.wificfg_wifi_code) != 0) {
                            return;
                        }

                        // A P2P id without '@' is rejected even when the config code matches.
                        if (!p2p_id.contains("@")) {
                            Log.d(TAG, "onCreate:infoBuilder invalid p2p id:" + p2p_id);
                            return;
                        }
                        // On the UI thread: stop the search, clear the exclusion list, call
                        // ShakeMobile, stop the sound loop, then open IpcWifiConnectionActivity
                        // with the P2P id as ARG_BIND_GID and close this screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mSearchEngine.stopSearch();
                                    GlobalData.except_devices.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ExtraFunc.ShakeMobile(DeviceScanQrCodeActivity.this);
                                Log.d(TAG, "声波配网getDiffrent:搜索到新设备");
                                Intent intent = new Intent(DeviceScanQrCodeActivity.this, IpcWifiConnectionActivity.class);
                                intent.putExtra("ARG_BIND_GID", p2p_id);
                                mPlaySound = false;
                                ActivityUtils.startActivity(intent);
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
            infoBuilder.append("U:");
            infoBuilder.append(account);
            infoBuilder.append(";");
            infoBuilder.append("I:");
            infoBuilder.append(area);
            infoBuilder.append(";");
        }

    }

    /**
     * Must run before onCreate compares camera_type; areaStr is what getArea checks first.
     */
    private void getIntentData() {
        camera_type = getIntent().getStringExtra("camera_type");
        areaStr = PreferencesStore.getArea(this).getArea;
        Log.d(TAG, "getIntentData:camera_type:" + camera_type);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The next button is disabled on every start until the countdown has ended. Only the
        // countdown task enables it.
        if (midTime > 0) {
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.color.splitter_line2);
        }
        // Paired with onStopWindow in onStop.
        mQrBrightnessControl.onStartWindow(this);
        // 开始搜索设备
        mSearchEngine.startSearch();
        // Each start shows the QR frames again from the first segment.
        index = 0;
        segmentIndex = 0;
        Log.d(TAG, "mWifiInfo.length():" + mWifiInfo.length());


        //设置数据分片总的编号为一个整数值
        totalSegmentNum = (mWifiInfo.length() - 1) / BYTE_EACH_TIME + 1;

        // The first frame is drawn at once; mRefreshRunnable then reposts itself every second.
        mHandle.postDelayed(mRefreshRunnable, 0);


        //for sound wave
        int curVolume = SystemInfoUtil.getMediaVolumeValue(this);
        int midVolume = SystemInfoUtil.getMediaMaxVolumeValue(this) / 2;
        // Raises media volume to half the maximum when it is lower, e.g. a maximum of 15 gives 7
        // by integer division, then applies SystemInfoUtil.adjustMediaVolume.
        if (curVolume < midVolume) {
            SystemInfoUtil.setMediaVolume(this, midVolume);
        }
        SystemInfoUtil.adjustMediaVolume(this);

        // A new MediaPlayer on each start; onStop stops and releases it.
        mAudioPlayer = MediaPlayer.create(this, R.raw.tip_qrcode_to_scan_cn);
        mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAudioPlayer.setLooping(false);
        // The flag is set again before a fresh sound thread starts, since onStop or a tip click
        // cleared it.
        mPlaySound = true;
        mPlaySoundThread = new Thread(mSoundWaveRun);
        mPlaySoundThread.start();
    }

    /**
     * Generates PCM for mWifiBytes and streams it as 16 kHz mono 16-bit audio until mPlaySound is
     * cleared. After a 2 s start delay each GetPcm chunk is played; a null chunk marks the end of
     * one pass, after which the handle is reset and the loop waits 16 s before replaying. An
     * interrupt from onStop breaks out of any sleep into the catch, and the handle is stopped and
     * the player released in either case.
     */
    Runnable mSoundWaveRun = new Runnable() {

        @Override
        public void run() {
            //use wifi info bytes as param to generate pcm
            Log.d(TAG, "Add pcm to play：" + mWifiBytes.toString());

            long cwHandle = CwSoundwaveCtrl.Start(mWifiBytes, mWifiBytes.length);
            try {
                long size = CwSoundwaveCtrl.GetOutPcmSize(cwHandle);
                // The player's buffer size is the generator's total PCM size.
                StreamAudioPlayer.getInstance().init(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, (int) size);
                Thread.sleep(2000);
                while (mPlaySound) {
                    byte[] buf = CwSoundwaveCtrl.GetPcm(cwHandle);
                    if (buf == null) {
                        Log.d(TAG, "Sound wave end");
                        CwSoundwaveCtrl.Reset(cwHandle);
                        Thread.sleep(16000);
                        continue;
                    }
                    StreamAudioPlayer.getInstance().play(buf, buf.length);
                    Log.d(TAG, "pcmData.length:" + buf.length);
                    Thread.sleep(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CwSoundwaveCtrl.Stop(cwHandle);
            StreamAudioPlayer.getInstance().release();
            Log.i(TAG, "Sound wave thread exit.");
        }
    };

    /**
     * index is the Base64 offset of the next frame and segmentIndex its 1-based number; both go
     * back to 0 in onStart and after the last frame.
     */
    int index = 0;
    int segmentIndex = 0;
    int totalSegmentNum = 0;
    /**
     * Draws one QR frame of the form n/total;data, then advances by BYTE_EACH_TIME. With 20
     * characters the frames are 1/3 (characters 0–7), 2/3 (8–15) and 3/3 (16–19, only 4
     * characters); the next step gives index 24, which wraps both counters to 0 so the cycle
     * repeats.
     */
    Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            // 刷新数据分片信息包
            segmentIndex++;

            // If encoding fails the frame is skipped, but the counters still advance and the next
            // frame is still scheduled.
            try {

                String newInfo = mWifiInfo.substring(index);
                String segmentData;
                if (newInfo.length() > BYTE_EACH_TIME) {
                    segmentData = newInfo.substring(0, BYTE_EACH_TIME);
                } else {
                    segmentData = newInfo;
                }
                String qrCodeInformation = segmentIndex + "/" + totalSegmentNum + ";" + segmentData;
                Log.d(TAG, "QrInfo:" + segmentIndex + "/" + totalSegmentNum);
                Bitmap bmp = mEncoder.encode(qrCodeInformation);
                example_image.setImageBitmap(bmp);

            } catch (Exception e) {
                e.printStackTrace();
            }
            index = index + BYTE_EACH_TIME;
            if (index >= mWifiInfo.length()) {
                index = 0;
                segmentIndex = 0;
            }

            // 添加下一条刷新.
            mHandle.postDelayed(mRefreshRunnable, 1000);
        }
    };

    /**
     * Looks for a new owned device in three ways, in order: an owned entry whose iotId is absent
     * among the baseline's owned entries; if the baseline is empty, the first owned entry; finally
     * any owned entry modified less than 10 seconds ago. A hit opens BindDevFinalActivity in
     * rename-only mode with the device name as GID and user name and the product key as password,
     * then finishes. Entries with getOwned() of 0 are skipped throughout.
     */
    public void getDiffrent(List<AliDeviceInfo> oldResultList, List<AliDeviceInfo> newResultList) {
        if (oldResultList.size() > 0) {
            for (AliDeviceInfo m : newResultList) {
                if (m.getOwned() == 0) {
                    continue;
                }
                boolean isDiffrent = true;
                for (AliDeviceInfo n : oldResultList) {
                    if (n.getOwned() == 0) {
                        continue;
                    }
                    if (n.getIotId().equals(m.getIotId())) {
                        isDiffrent = false;
                        break;
                    }
                }
                if (isDiffrent) {
                    Log.d(TAG, "getDiffrent:添加设备   旧逻辑1");
                    Intent intent = new Intent(this, BindDevFinalActivity.class);
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_GID, m.getDeviceName());
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, m.getDeviceName());
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, m.getProductKey());
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_TYPE, BindDevFinalActivity.BIND_TYPE_RENAME_ONLY);
                    ActivityUtils.startActivity(intent);
                    finish();
                    return;
                }
            }

        } else {
            if (newResultList.size() > 0) {
                for (AliDeviceInfo m : newResultList) {
                    if (m.getOwned() == 0) {
                        continue;
                    }
                    Log.d(TAG, "getDiffrent:添加设备   旧逻辑2");
                    Intent intent = new Intent(this, BindDevFinalActivity.class);
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_GID, m.getDeviceName());
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, m.getDeviceName());
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, m.getProductKey());
                    intent.putExtra(BindDevFinalActivity.ARG_BIND_TYPE, BindDevFinalActivity.BIND_TYPE_RENAME_ONLY);
                    ActivityUtils.startActivity(intent);
                    finish();
                    return;
                }
            }

        }

        // 绑定时间在10秒内的设备视为新添加的设备
        for (AliDeviceInfo m : newResultList) {
            if (m.getOwned() == 0) {
                continue;
            }
            long modifiedSeconds = m.getGmtModified() / 1000;
            Log.d(TAG, "getDiffrent:绑定时间：" + modifiedSeconds);
            long nowSeconds = System.currentTimeMillis() / 1000;
            Log.d(TAG, "getDiffrent:当前时间：" + nowSeconds);
            // gmtModified is in milliseconds; e.g. modified at 1000 s with now at 1009 s gives 9
            // and counts as new, while a gap of exactly 10 s does not.
            if ((nowSeconds - modifiedSeconds) < 10) {

                Log.d(TAG, "getDiffrent:添加设备   新逻辑");
                Intent intent = new Intent(this, BindDevFinalActivity.class);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_GID, m.getDeviceName());//设备的键值.
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, m.getDeviceName());
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, m.getProductKey());
                intent.putExtra(BindDevFinalActivity.ARG_BIND_TYPE, BindDevFinalActivity.BIND_TYPE_RENAME_ONLY);
                ActivityUtils.startActivity(intent);
                finish();
                return;
            }
        }
        // No hit: poll again at once unless onDestroy has run.
        if (!isDestory) getAliDevList(1);
    }

    /**
     * Undoes onStart: brightness, search, QR refresh and sound wave. The interrupt wakes the sound
     * thread from its sleeps so it can release the stream player.
     */
    @Override
    public void onStop() {
        super.onStop();
        mQrBrightnessControl.onStopWindow(this);
        //设备搜索.
        mSearchEngine.stopSearch();
        mHandle.removeCallbacks(mRefreshRunnable);

        // for sound wave
        try {
            mPlaySound = false;//声波
            mPlaySoundThread.interrupt();
            mPlaySoundThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * isDestory ends the getDiffrent polling chain after its current request. The timer and search
     * engine are released here rather than in onStop because they span the whole lifetime: the
     * timer starts in onCreate and the engine is restarted in each onStart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
        timer.cancel();
        mSearchEngine.release();
        count = 0;
        aliDeviceList.clear();
        list.clear();
    }

    /**
     * Both tips clear mPlaySound so the sound loop ends before the reset hint screen opens, and
     * they pass this class name as ARG_FROM.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.tv_bottom_tip:
                mPlaySound = false;
                Intent i = new Intent(this, ResetDeviceHintActivity.class);
                i.putExtra("ARG_FROM", DeviceScanQrCodeActivity.class.getName());
                ActivityUtils.startActivity(i);
                break;
            case R.id.tv_bottom_tip1:
                mPlaySound = false;
                Intent intent = new Intent(this, ResetDeviceHintActivity.class);
                intent.putExtra("ARG_FROM", DeviceScanQrCodeActivity.class.getName());
                ActivityUtils.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Volume keys are consumed by returning true and passed to
     * SystemInfoUtil.adjustMediaVolumeValue, with true for up and false for down, so the default
     * key handling does not run; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
}
