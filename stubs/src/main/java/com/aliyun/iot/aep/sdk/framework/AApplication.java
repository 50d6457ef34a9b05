// Stand-in for the Aliyun IoT app SDK's base application (com.aliyun.iot.aep.sdk.framework.AApplication): a plain
// android.app.Application; the app's own subclass does the set-up.
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}
