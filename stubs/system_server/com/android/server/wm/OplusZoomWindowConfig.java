// Stand-in for system_server's zoom window settings, which this machine can't have (see README.md): just the
// members that the module's hooks look up or read, answering as a stock phone does.
package com.android.server.wm;

public class OplusZoomWindowConfig {
    public static boolean isSupportZoomMode() {
        return false;
    }

    public static boolean isZoomWindowEnabled() {
        return false;
    }
}
