/*
 * Reuses UserProtocolActivity's WebView page, and overrides only defaultTitle to return
 * open_cloud.
 */
package com.quarotec.androidp2pclientwithlt;

import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;

/**
 * Cloud storage purchase page: shows ARG_URL in a WebView under the title ARG_TITLE.
 */
public class CloudStorageActivity extends UserProtocolActivity {
    @Override
    protected int defaultTitle() {
        return R.string.open_cloud;
    }
}
