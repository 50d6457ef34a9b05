package com.quarotec.androidp2pclientwithlt.protocol;

/**
 * Web page of the privacy policy, shown like the user agreement (ARG_TITLE, ARG_URL).
 */
public class UserPrivacyProtocolActivity extends UserProtocolActivity {
}
