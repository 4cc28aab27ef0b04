// Stand-in for the phone vendor framework's canvas layout helper, which this machine can't have
// (see README.md): just the members that the module's hooks look up, answering as a stock phone does.
package com.oplus.flexiblewindow;

import android.content.Context;

public class CanvasCalculateLayoutRect {
    public static boolean isTabletDevice() {
        return false;
    }

    public static boolean isPhoneDisplay(Context context) {
        return true;
    }
}
