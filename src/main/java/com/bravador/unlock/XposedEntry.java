/*
 * Routes each loaded package to a hook installer: the canvas container package gets
 * ContainerHooks, and the package names android or system get SystemServerHooks, each with that
 * package's class loader. Other packages are ignored, and any throwable from an installer is
 * logged instead of escaping.
 */
package com.bravador.unlock;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Xposed entry point.
 *
 * Scope: com.oplus.pscanvas (container hooks) and android / system
 * (system_server, panorama branch hooks).
 */
public class XposedEntry implements IXposedHookLoadPackage {

    public static final String TAG = "PanoramaUnlock";

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        try {
            final String pkg = lpparam.packageName;
            if (pkg == null) return;
            if ("com.oplus.pscanvas".equals(pkg)) {
                Log.i("pscanvas process=" + lpparam.processName + " -> install container hooks");
                ContainerHooks.install(lpparam.classLoader);
            } else if ("android".equals(pkg) || "system".equals(pkg)) {
                Log.i("system_server (" + pkg + ") -> install panorama branch hooks");
                SystemServerHooks.install(lpparam.classLoader);
            }
        } catch (Throwable t) {
            Log.e("handleLoadPackage failed", t);
        }
    }

    /** Tiny logging helper used by the other classes. */
    static final class Log {
        /**
         * Both methods write through XposedBridge.log with the same prefix.
         */
        static void i(String msg) {
            XposedBridge.log("PanoramaUnlock: " + msg);
        }
        static void e(String msg, Throwable t) {
            XposedBridge.log("PanoramaUnlock: " + msg + " | " + t);
            // After the one-line summary, the throwable itself is logged so its stack trace
            // appears too.
            XposedBridge.log(t);
        }
    }
}
