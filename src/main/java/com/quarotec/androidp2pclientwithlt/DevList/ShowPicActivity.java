/*
 * Full-screen zoomable picture page: it binds its layout with ButterKnife, sets up the toolbar,
 * and then hands the picUrl extra to the big image view.
 */
package com.quarotec.androidp2pclientwithlt.DevList;

import android.net.Uri;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.github.piasy.biv.view.BigImageView;

/**
 * Shows the picture at the extra "picUrl" (an alarm picture or a local snapshot) in a zoomable view.
 */
public class ShowPicActivity extends BaseActivity {
    @BindView(R.id.big_image)
    BigImageView big_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);
        ButterKnife.bind(this);
        initToolbar();

        // The extra must be set, because Uri.parse throws on null.
        big_image.showImage(Uri.parse(getIntent().getStringExtra("picUrl")));
    }
}
