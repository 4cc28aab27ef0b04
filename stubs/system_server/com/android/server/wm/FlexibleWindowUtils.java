// Stand-in for system_server's flexible window switches, which this machine can't have (see README.md): just the
// members that the module's hooks look up or read, answering as a stock phone does.
package com.android.server.wm;

public class FlexibleWindowUtils {
    public static int getMaxFlexibleTaskNum() {
        return 2;
    }

    public static boolean isSmallDeviceMultiFlexibleEnabled() {
        return true;
    }

    public static boolean isSupportFlexibleWindow(String packageName, String activityName) {
        return false;
    }
}
