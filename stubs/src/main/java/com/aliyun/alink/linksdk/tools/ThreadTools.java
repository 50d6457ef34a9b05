// Stand-in for the Aliyun IoT SDK helper com.aliyun.alink.linksdk.tools.ThreadTools: the name of a process of this app.
package com.aliyun.alink.linksdk.tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

public class ThreadTools {
    /** The process name for pid, from the ActivityManager (or this process's own name), or null. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) return p.processName;
            }
        }
        return pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
    }
}
