package com.quarotec.androidp2pclientwithlt.DevList;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.github.piasy.biv.view.BigImageView;
import com.jaeger.library.StatusBarUtil;

/**
 * Shows the picture at the extra "picUrl" (an alarm picture or a local snapshot) in a zoomable view.
 */
public class ShowPicActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.big_image)
    BigImageView big_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);

        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);

        big_image.showImage(Uri.parse(getIntent().getStringExtra("picUrl")));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
