// Stand-in for the canvas app's (com.oplus.pscanvas) window helper, which this machine can't have
// (see README.md): just the members that the module's hooks look up, answering as a stock phone does.
package com.oplus.pscanvas.canvasmode.canvas.util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class FlexibleWindowUtil {
    /** Whether the canvas may show several flexible windows. */
    public static boolean M0(Context context) {
        return false;
    }

    /** Whether zoom windows may open from the canvas. */
    public static boolean e1(Context context) {
        return false;
    }

    /** For each task, whether it opens maximised: on a phone every one does. */
    public static boolean[] R0(List<?> tasks, int maxCount) {
        boolean[] useMax = new boolean[tasks.size()];
        Arrays.fill(useMax, true);
        return useMax;
    }
}
