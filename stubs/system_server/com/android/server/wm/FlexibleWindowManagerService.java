// Stand-in for system_server's flexible window service, which this machine can't have (see README.md): just the
// members that the module's hooks look up or read, answering as a stock phone does.
package com.android.server.wm;

import com.oplus.flexiblewindow.TabletCanvasCalculateLayoutRectPolicy;

public class FlexibleWindowManagerService {
    /** Set once a tablet canvas is laid out; a phone lays out none. */
    public TabletCanvasCalculateLayoutRectPolicy mTabletCanvasLayoutPolicy;

    /** A phone has no canvas layout policy for its tasks. */
    public TabletCanvasCalculateLayoutRectPolicy getTaskLayoutPolicy(StandInTask task) {
        return null;
    }

    /** How many flexible windows may be open at once in a scenario. */
    public int getMaxWinNum(int scenario) {
        return 2;
    }

    /** Ends a split-screen drag by opening the task as a flexible window. */
    public void finishSplitDragAnimationAndStartFlexible(StandInTask task) {}
}
