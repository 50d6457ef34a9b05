/*
 * Builds a tools menu under a toolbar whose back button uses an icon font. Each menu row is a
 * SettingsItem given a number, and onRootClick switches on that number to open the matching tool
 * screen. Row 2, firmware upgrade, is added only in develop mode. Row 3 scans a QR code and passes
 * its content as a serial number to the temporary password generator.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

public class ToolsListActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener{

    private static final String TAG = "ToolsListActivity";

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;


    @BindView(R.id.id_add_item_root)
    LinearLayout add_item_root;


    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools_list);

        //修改状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        //状态栏字体设为暗色
        StatusBarUtil.setLightMode(this);

        // Binding must come after setContentView and before the fields below are used, or the
        // @BindView fields are still null.
        ButterKnife.bind(this);

        // The toolbar buttons show glyphs from this font. R.string.icon_back is drawn as the back
        // icon because the button's typeface is set before its text. The right button gets the
        // font but no text or listener here.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);

        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.tools);

        main_toolbar_iv_left.setOnClickListener(this);

        // onRootClick switches on this same number, read back from the clicked row's tag. 1 opens
        // the LAN device list.
        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.settings_wifi, getResources().getString(R.string.preview_lan_device), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0)
                .setOnRootClickListener(this, 1)
        );

        // The upgrade row appears only when GlobalData.developMode is true, so in normal builds
        // tag 2 can never be clicked.
        if (GlobalData.developMode) {
            add_item_root.addView(new SettingsItem(this)
                    .initMine(R.drawable.device_upgrade, getResources().getString(R.string.upgrade_firmware), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(32, 32)
                    .setTextContentSize(16)
                    .setTextContentColor(R.color.black)
                    .setDividerBottomHeight(0)
                    .setOnRootClickListener(this, 2)
            );
        }

        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.nvr_pwd_find, getResources().getString(R.string.nvr_tmp_pwd), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0)
                .setOnRootClickListener(this, 3)
        );

        // Tag 5 opens the disk calculator. The numbers only need to match the cases in
        // onRootClick, not be consecutive.
        add_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.settings_storage, getResources().getString(R.string.disk_calculator), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setTextContentColor(R.color.black)
                .setDividerBottomHeight(0)
                .setOnRootClickListener(this, 5));

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other view id does
        // nothing.
        if (v.getId() == R.id.main_toolbar_iv_left) {
            finish();
        }
    }


    @Override
    public void onRootClick(View root) {

        // The tag must be an Integer. A missing or non-Integer tag fails on this cast before the
        // switch.
        int nTag = (int)root.getTag();

        switch (nTag) {
            case 2:
            {
                Intent intent = new Intent(this, LanUpgradeActivity.class);
                ActivityUtils.startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(this, LanDeviceListActivity.class);
                ActivityUtils.startActivity(intent);
                break;
            }

            case 3: {
                // The scanner is configured for each scan, with the temporary-password title and a
                // prompt for choosing a QR image.
                QrManager.getInstance()
                        .init(ExtraFunction
                                .buildQrScanConfig("", getString(R.string.nvr_tmp_pwd_qr),
                                        this.getString(R.string.tip_select_qr_image), false, false))
                        .startScan(this, new QrManager.OnScanResultCallback() {
                            @Override
                            public void onScanSuccess(ScanResult result) {
                                Log.i("QRCode", "onScanSuccess: " + result.getContent());
                                // Content longer than 20 characters is rejected with a dialog. For
                                // example, a 25-character URL is refused, while a 12-character
                                // serial, or even an empty string, is passed on as ARG_SERIAL_NUM.
                                if (result.getContent().length() > 20) {
                                    TipDialogs.showNormalInfoDialog(ToolsListActivity.this,
                                            ToolsListActivity.this.getString(R.string.tip),
                                            ToolsListActivity.this.getString(R.string.invalid_serial_num));
                                    return;
                                }

                                Intent intent = new Intent(ToolsListActivity.this, NvrTmpLoginPwdGenActivity.class);
                                intent.putExtra("ARG_SERIAL_NUM", result.getContent());

                                ActivityUtils.startActivity(intent);
                            }

                            @Override
                            public void onOpenInputDialog(AppCompatActivity activity) {

                            }

                        });

                break;
            }
            case 5:{

                Intent intent = new Intent(this, ToolDiskCalculatorActivity.class);
                ActivityUtils.startActivity(intent);

                break;
            }
        }
    }
}
