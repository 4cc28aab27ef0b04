// Stand-in for the phone vendor framework's tablet canvas layout policy, which this machine can't
// have (see README.md): just the members that the module's hooks look up, answering as a stock
// phone does.
package com.oplus.flexiblewindow;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

public class TabletCanvasCalculateLayoutRectPolicy {
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;

    /** Panes side by side on a wide area, stacked on a tall one. */
    public int computeLayoutOrientation(List<Rect> rvList, int width, int height, Context context) {
        return width >= height ? ORIENTATION_HORIZONTAL : ORIENTATION_VERTICAL;
    }
}
