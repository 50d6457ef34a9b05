/*
 * Builds on UngisterAccountDialog. The constructor keeps its own reference to the message because
 * onCreate needs it after the parent has inflated the layout. onCreate hides the parent's two
 * input fields and inserts a TextView holding the message right under the title.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 用户协议和隐私政策对话框: UngisterAccountDialog 的布局和按钮, 标题下加上带可点击链接的说明文字,
 * 不显示注销用的输入框。
 */
public class AgreementDialog extends UngisterAccountDialog {
    private final SpannableString message;

    public AgreementDialog(Context context, SpannableString message, String strContent, String title) {
        super(context, message, strContent, title);
        this.message = message;
    }

    @Override
    public AgreementDialog setBtName(String okText, String noText) {
        super.setBtName(okText, noText);
        return this;
    }

    @Override
    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups work only after super.onCreate has set the layout; GONE also frees the
        // space the fields took.
        findViewById(R.id.et_account_ungister_pwd).setVisibility(View.GONE);
        findViewById(R.id.et_ungister_code).setVisibility(View.GONE);

        View title = findViewById(R.id.tv_sprint_title);
        ViewGroup parent = (ViewGroup) title.getParent();
        TextView tvMessage = new TextView(getContext());
        tvMessage.setText(message);
        // LinkMovementMethod makes the clickable spans in the message respond to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px on every side.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        tvMessage.setPadding(pad, pad, pad, pad);
        // Inserting at the title's index plus one puts the message directly after the title in the
        // same parent, at full width.
        parent.addView(tvMessage, parent.indexOfChild(title) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
