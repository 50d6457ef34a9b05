/*
 * Shows the cabling hint for the product type passed in the intent, and its next button opens the
 * LAN search. This screen is not finished, so backing out of the search returns here.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.R;

/**
 * Hint for a wired product ("ARG_PRODUCT_TYPE" 0 camera, 1 NVR): cable it to the router, then
 * search the LAN for it.
 */
public class BindDevNavActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_dev_nav_hint);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.choose_product_type);

        // Any value but 1, including a missing extra that reads as 0, shows the camera hint.
        int productType = getIntent().getIntExtra("ARG_PRODUCT_TYPE", 0);
        ((TextView) findViewById(R.id.tv_bind_hint)).setText(productType == 1 ? R.string.bind_hint_nvr : R.string.bind_hint_camera);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is started without extras; it finds devices on its own.
                ActivityUtils.startActivity(new Intent(BindDevNavActivity.this, LanSearchP2pDevsActivity.class));
            }
        });
    }
}
