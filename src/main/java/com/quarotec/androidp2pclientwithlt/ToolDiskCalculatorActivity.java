/*
 * Works out the disk space needed to record around the clock. The button reads three whole numbers
 * and multiplies them by 125 bytes per kbit and 86400 seconds per day. It shows the result in
 * decimal gigabytes, and any field that does not parse as a long shows a toast instead of a
 * result.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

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
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.disk_calculator);

        et_channels = findViewById(R.id.et_channels);
        et_bitrate = findViewById(R.id.et_bitrate);
        et_days = findViewById(R.id.et_days);
        tv_result = findViewById(R.id.tv_result);
        findViewById(R.id.btn_calculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty field, letters or a decimal such as "2.5" throw
                    // NumberFormatException, which the catch below turns into the input tip. A
                    // leading minus parses, so a negative count gives a negative result.
                    long channels = Long.parseLong(et_channels.getText().toString());
                    long kbps = Long.parseLong(et_bitrate.getText().toString());
                    long days = Long.parseLong(et_days.getText().toString());
                    // kbit/s -> bytes/s is x 125; 86400 s a day; 10^9 bytes a GB.
                    double gb = channels * kbps * 125 * 86400 * days / 1e9;
                    // The product is built in long arithmetic and turns into a double only at the
                    // division by 1e9. For example, 4 channels at 2048 kbit/s for 30 days give
                    // 4*2048*125*86400*30 = 2,654,208,000,000 bytes, shown as about 2654.2 GB.
                    tv_result.setText(getString(R.string.disk_calc_result, gb));
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.tip_disk_calc_input);
                }
            }
        });
    }
}
