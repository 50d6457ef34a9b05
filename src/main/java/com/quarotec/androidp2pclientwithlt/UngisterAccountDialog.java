/*
 * A confirm/cancel dialog with a title and two text buttons, configured through chained setters
 * that return the dialog. Button labels replace the layout's defaults only when non-empty. Either
 * button dismisses the dialog first and then passes the tapped view to the single caller listener,
 * so the caller can tell the two buttons apart by view.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class UngisterAccountDialog extends Dialog {

    private Context context;
    private SpannableString str;
    private String strContent;
    private String btnName;
    private String no;
    private TextView tv_dialog_no;
    private TextView tv_dialog_ok;
    private TextView tv_tittle;
    private String title;
    private EditText et_code;
    private EditText et_pwd;
    private String code;
    private String pwd;
    private View.OnClickListener mClickListener;

    /**
     * Set this before a button is tapped. With no listener, both buttons only close the dialog.
     */
    public UngisterAccountDialog setOnClickListener(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    /**
     * initView reads these labels when the dialog is first created, which happens on its first
     * show, so they must be set before that. A null or empty label keeps the layout's text.
     */
    public UngisterAccountDialog setBtName(String btnName, String no) {
        this.btnName = btnName;
        this.no = no;
        return this;
    }

    public UngisterAccountDialog(Context context) {
        super(context);
    }

    public UngisterAccountDialog(Context context, SpannableString str, String strContent, String title) {
        // The dialogNoAnim style applies, and the window background is made transparent so only
        // the layout's own background shows around the content.
        super(context, R.style.dialogNoAnim);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        this.str = str;
        this.strContent = strContent;
        this.title = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);
        initView();
    }

    private void initView() {
        tv_dialog_ok = findViewById(R.id.tv_dialog_ok);
        et_pwd = findViewById(R.id.et_account_ungister_pwd);
        et_code = findViewById(R.id.et_ungister_code);
        tv_dialog_no = findViewById(R.id.tv_dialog_no);
        tv_tittle = findViewById(R.id.tv_sprint_title);

        if (!TextUtils.isEmpty(btnName)) {
            tv_dialog_ok.setText(btnName);
        }
        if (!TextUtils.isEmpty(no)) {
            tv_dialog_no.setText(no);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another dialog or screen without this one still in front.
                dismiss();
                if (mClickListener != null) {
                    mClickListener.onClick(tv_dialog_ok);
                }

            }
        });
        tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mClickListener != null) {
                    mClickListener.onClick(tv_dialog_no);
                }
            }
        });
        tv_tittle.setText(title);
    }

}
