/*
 * Reads the serial number from the intent, shows it, and asks CwUserClient for a temporary NVR
 * password. On success the password and its expiry, formatted as year-month-day hour:minute, go
 * into tv_tmp_pwd. On failure a dialog gives the reason.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;


/**
 * Temporary login password of the NVR whose serial number ("ARG_SERIAL_NUM") was scanned from its
 * screen; the cloud issues it.
 */
public class NvrTmpLoginPwdGenActivity extends BaseActivity {

    TextView tv_tmp_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_tmp_login_pwd_gen);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.nvr_tmp_pwd);

        String serialNum = getIntent().getStringExtra("ARG_SERIAL_NUM");
        ((TextView) findViewById(R.id.tv_serial_num)).setText(getString(R.string.nvr_serial_num, serialNum));
        tv_tmp_pwd = findViewById(R.id.tv_tmp_pwd);
        CwUserClient.getInstance().GetNvrTmpPassword(serialNum, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                CwUserClient.CwNvrTmpPwdResponse.Data data = ((CwUserClient.CwNvrTmpPwdResponse) response).data;
                tv_tmp_pwd.setText(getString(R.string.nvr_tmp_pwd_result, data.password,
                        DateFormat.format("yyyy-MM-dd HH:mm", data.expiration)));
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Error code 100103002 shows the invalid-serial-number text; any other failure
                // shows the server's own message.
                TipDialogs.showNormalInfoDialog(NvrTmpLoginPwdGenActivity.this, getString(R.string.tip),
                        errorCode == 100103002 ? getString(R.string.invalid_serial_num) : msg);
            }
        });
    }
}
