// Stand-in for system_server's zoom window service, which this machine can't have (see README.md): just the
// members that the module's hooks look up or read, answering as a stock phone does.
package com.android.server.wm;

public class OplusZoomWindowManagerService {
    public boolean isZoomSupportMultiWindow() {
        return false;
    }
}
