// Stand-in for the Xposed framework's IXposedHookLoadPackage, which the framework on a rooted phone
// provides; no such framework runs on this machine (see README.md, stubs/xposed).
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
