/*
 * Builds one settings row by inflating R.layout.settings_item into this vertical layout. Chained
 * setters each return this, so a caller can set the icon, texts, sizes, divider and click handling
 * in one expression. initMine fills in the basic content and records whether the row is a switch
 * row; setSwitchButton later reads that flag to swap the arrow for the switch. Clicks go to the
 * inner root view, which carries a tag supplied by the caller.
 */
package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.suke.widget.SwitchButton;

// 设置列表中的一行: 左图标, 标题, 右侧文字, 箭头或开关
public class SettingsItem extends LinearLayout {

    /**
     * Receives the clicked root view; the tag stored on it lets one listener tell rows apart.
     */
    public interface OnRootClickListener {
        void onRootClick(View v);
    }

    private final View root;
    private final ImageView icon;
    private final TextView title;
    private final TextView content;
    private final TextView arrow;
    private final SwitchButton switchButton;
    private final View divider;
    /**
     * Set only by initMine and read by setSwitchButton, so initMine must run first for the switch
     * to appear.
     */
    private boolean isSwitchRow;

    public SettingsItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);
        root = findViewById(R.id.settings_item_root);
        icon = findViewById(R.id.settings_item_icon);
        title = findViewById(R.id.settings_item_title);
        content = findViewById(R.id.settings_item_content);
        arrow = findViewById(R.id.settings_item_arrow);
        switchButton = findViewById(R.id.settings_item_switch);
        divider = findViewById(R.id.settings_item_divider);
    }

    /**
     * Overload for an ordinary row without a switch.
     */
    public SettingsItem initMine(int leftIconRes, String titleText, String rightText, boolean showArrow) {
        return initMine(leftIconRes, titleText, rightText, showArrow, false);
    }

    // isSwitch: 开关行, 开关在 setSwitchButton() 后显示
    public SettingsItem initMine(int leftIconRes, String titleText, String rightText, boolean showArrow, boolean isSwitch) {
        // A resource id of 0 means no icon: the icon view is hidden instead of given an image.
        if (leftIconRes != 0) {
            icon.setImageResource(leftIconRes);
        } else {
            icon.setVisibility(GONE);
        }
        title.setText(titleText);
        content.setText(rightText);
        arrow.setVisibility(showArrow ? VISIBLE : GONE);
        isSwitchRow = isSwitch;
        return this;
    }

    public SettingsItem setRootPaddingTopBottom(int top, int bottom) {
        // Keeps the current left and right padding and converts the given top and bottom values
        // from dp to pixels.
        root.setPadding(root.getPaddingLeft(), DensityUtils.dp2px(getContext(), top),
                root.getPaddingRight(), DensityUtils.dp2px(getContext(), bottom));
        return this;
    }

    public SettingsItem setLeftIconSize(int w, int h) {
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        // Width and height are in dp and converted here; the icon's params come from the inflated
        // layout and are updated in place.
        lp.width = DensityUtils.dp2px(getContext(), w);
        lp.height = DensityUtils.dp2px(getContext(), h);
        icon.setLayoutParams(lp);
        return this;
    }

    public SettingsItem showLeftIcon(boolean show) {
        icon.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public SettingsItem setTextContentSize(int sp) {
        // Only the title changes; the right-hand content text keeps its size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public SettingsItem setTextContentColor(int colorRes) {
        // colorRes is a color resource id, resolved against the context; only the title is
        // recoloured.
        title.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public SettingsItem setDividerBottomHeight(int dp) {
        ViewGroup.LayoutParams lp = divider.getLayoutParams();
        lp.height = DensityUtils.dp2px(getContext(), dp);
        divider.setLayoutParams(lp);
        // A height of 0 or less hides the divider instead of leaving an empty strip.
        divider.setVisibility(dp > 0 ? VISIBLE : GONE);
        return this;
    }

    // 点击时传给监听者的 View 带有 tag
    public SettingsItem setOnRootClickListener(final OnRootClickListener listener, Object tag) {
        // The tag is stored on the root, so the View passed to onRootClick carries it. A null
        // listener is accepted, and clicks are then ignored.
        root.setTag(tag);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRootClick(v);
                }
            }
        });
        return this;
    }

    // 显示开关并返回它
    public SwitchButton setSwitchButton() {
        // On a row not marked as a switch row nothing changes, but the switch view is still
        // returned to the caller.
        if (isSwitchRow) {
            arrow.setVisibility(GONE);
            switchButton.setVisibility(VISIBLE);
        }
        return switchButton;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }
}
