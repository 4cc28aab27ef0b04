// Stand-in for system_server's panorama branch switches, which this machine can't have (see README.md): just the
// members that the module's hooks look up or read, answering as a stock phone does.
package com.android.server.wm;

public class OplusPanoramaWorkBranchUtil {
    public static boolean hasTabletPanoramaWorkFeature() {
        return false;
    }

    public static boolean hasPanoramaWorkFeature() {
        return false;
    }

    public static boolean isPanoramaWorkBranchEnable() {
        return false;
    }

    public static boolean isPanoramaWorkBranchExcludeSmallDevice() {
        return false;
    }

    public static boolean hasFoldPanoramaWorkFeature() {
        return false;
    }

    public static boolean isFoldPanoramaWorkEnable() {
        return false;
    }

    public static boolean isPanoramaWorkBranchForSmallDevice() {
        return true;
    }

    public static boolean isPanoramaForcedDisable() {
        return true;
    }
}
