/*
 * Recharge page that reuses the protocol WebView page and only replaces its default title.
 */
package com.quarotec.androidp2pclientwithlt;

import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;

/**
 * Data plan (4G flow) recharge page: shows ARG_URL in a WebView under the title ARG_TITLE.
 */
public class FlowManageMentActivity extends UserProtocolActivity {
    @Override
    protected int defaultTitle() {
        return R.string.flow_recharge;
    }
}
