// Stand-in for system_server's Task, which this machine can't have (see README.md): just the
// members that the module's hooks look up or read, answering as a stock phone does. Named apart from
// the AOSP Task that the host's Android jar holds, which only a whole system_server can build.
package com.android.server.wm;

import android.view.SurfaceControl;

public class StandInTask {
    final int mTaskId;
    private final SurfaceControl mSurfaceControl;

    public StandInTask(int taskId, SurfaceControl surfaceControl) {
        mTaskId = taskId;
        mSurfaceControl = surfaceControl;
    }

    public SurfaceControl getSurfaceControl() {
        return mSurfaceControl;
    }
}
