/*
 * Shows a titled web page. onCreate binds the views, sets the toolbar title from the ARG_TITLE
 * extra and loads the address returned by url() into the WebView. Subclasses can override
 * defaultTitle() to supply a title when the extra is missing, and url() to pick the address; by
 * default these return 0 and the ARG_URL extra.
 */
package com.quarotec.androidp2pclientwithlt.protocol;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.R;

/**
 * Web page of the user agreement: the toolbar shows ARG_TITLE and the page is loaded from ARG_URL.
 * The app's other web pages (help, cloud storage, data plan) are this screen with their own title and address.
 */
public class UserProtocolActivity extends BaseActivity {
    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_TITLE = "ARG_TITLE";

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.web_view)
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        // Must follow setContentView so that the bound views exist.
        ButterKnife.bind(this);
        initToolbar();
        String title = getIntent().getStringExtra(ARG_TITLE);
        // The default title is used only when the extra is null or empty and a subclass gives a
        // nonzero resource id; otherwise the extra is shown as given, even if empty.
        toolbar_title.setText(TextUtils.isEmpty(title) && defaultTitle() != 0 ? getString(defaultTitle()) : title);

        // Links inside the page open here rather than in a browser.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(url());
    }

    /** The title shown when the caller gives none (0: none). */
    protected int defaultTitle() {
        return 0;
    }

    protected String url() {
        return getIntent().getStringExtra(ARG_URL);
    }
}
