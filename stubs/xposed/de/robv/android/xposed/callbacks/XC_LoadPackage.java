// Stand-in for the Xposed framework's XC_LoadPackage, which the framework on a rooted phone
// provides; no such framework runs on this machine (see README.md, stubs/xposed).
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {

    /** What the framework hands a module for each package loaded into a process. */
    public static final class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
