package com.quarotec.androidp2pclientwithlt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

/**
 * Storage needed to record some channels around the clock: channels x bitrate (kbit/s) x days.
 */
public class ToolDiskCalculatorActivity extends BaseActivity {

    EditText et_channels;
    EditText et_bitrate;
    EditText et_days;
    TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_disk_calculator);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.disk_calculator);

        et_channels = findViewById(R.id.et_channels);
        et_bitrate = findViewById(R.id.et_bitrate);
        et_days = findViewById(R.id.et_days);
        tv_result = findViewById(R.id.tv_result);
        findViewById(R.id.btn_calculate).setOnClickListener(v -> {
            try {
                long channels = Long.parseLong(et_channels.getText().toString());
                long kbps = Long.parseLong(et_bitrate.getText().toString());
                long days = Long.parseLong(et_days.getText().toString());
                // kbit/s -> bytes/s is x 125; 86400 s a day; 10^9 bytes a GB.
                double gb = channels * kbps * 125 * 86400 * days / 1e9;
                tv_result.setText(getString(R.string.disk_calc_result, gb));
            } catch (NumberFormatException e) {
                ToastUtils.showShort(R.string.tip_disk_calc_input);
            }
        });
    }
}
