/*
 * Base of the app's screens. Subclasses call initToolbar only after setContentView, because it
 * looks up the toolbar's left button in the inflated layout and sets its font, icon text and click
 * action.
 */
package com.quarotec.androidp2pclientwithlt;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;

// 所有界面的基类
public class BaseActivity extends AppCompatActivity {
    // 侧滑返回开关, 子类在触摸时设置
    protected boolean disableSlidingBack = false;

    // 标题栏: 状态栏颜色, 左边的返回图标 (图标字体) 关闭本界面
    protected void initToolbar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // The layout must contain main_toolbar_iv_left; otherwise this is null and the next line
        // throws.
        Button back = findViewById(R.id.main_toolbar_iv_left);
        // The icon font is loaded from assets again on every call, and the button text is a glyph
        // from that font.
        back.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        back.setText(R.string.icon_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
