// Stand-in for the canvas app's (com.oplus.pscanvas) device type helper, which this machine can't
// have (see README.md): just the members that the module's hooks look up, answering as a stock
// phone does.
package i2;

import android.content.Context;

public class s {
    /** Whether this is a tablet. */
    public static boolean I() {
        return false;
    }

    /** Whether this device has a large screen. */
    public static boolean q() {
        return false;
    }

    /** Whether this is a medium-sized screen, a phone's. */
    public static boolean x(Context context) {
        return true;
    }
}
