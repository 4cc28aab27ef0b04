// Stand-in for the canvas app's (com.oplus.pscanvas) small window launcher, which this machine
// can't have (see README.md): just the members that the module's hooks look up, answering as a
// stock phone does.
package f2;

import android.os.Bundle;

import java.util.List;

public class x {
    /** Opens a small window for each option bundle, at the bounds the bundle holds. */
    public void S(List<Bundle> options) {}
}
