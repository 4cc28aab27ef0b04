// Stand-in for system_server's flexible task controller, which this machine can't have (see README.md): just the
// members that the module's hooks look up or read, answering as a stock phone does.
package com.android.server.wm;

import android.graphics.Rect;

import java.util.List;

public class FlexibleTaskController {
    public static boolean sIsMiniSwitchToFullscreen = true;

    /** The task last put back to full screen, -1 for none. */
    public int mFullScreenTaskId = -1;
    public boolean mZoomWindowShown = true;

    public void toggleMultiFlexibleWindowFromCanvas(int[] taskIds, List<Rect> bounds) {}

    public void finishDragAnimationAndStartFlexibleTask(int taskId, Rect bounds, boolean fromCanvas, float scale) {}

    public void resetFlexibleTaskToFullScreen(int taskId) {
        mFullScreenTaskId = taskId;
    }

    public void onRecentClicked() {}

    public void hideZoomWindow(int reason) {
        mZoomWindowShown = false;
    }
}
