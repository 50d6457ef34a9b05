/*
 * Help page that reuses the protocol WebView page, replacing its title and pointing it at
 * index.html under the help folder held in GlobalData.
 */
package com.quarotec.androidp2pclientwithlt;

import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;

/**
 * Help page: the index page of the build's help folder in assets (GlobalData.announceHtmlDir).
 */
public class HelpPageWebViewActivity extends UserProtocolActivity {
    @Override
    protected int defaultTitle() {
        return R.string.help_page;
    }

    @Override
    protected String url() {
        return GlobalData.announceHtmlDir + "/index.html";
    }
}
