// Stand-in for the Xposed framework's XposedBridge, which the framework on a rooted phone
// provides; no such framework runs on this machine (see README.md, stubs/xposed).
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.Member;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
    static final String TAG = "Xposed";

    /** The callbacks of each hooked method in this process, in the order they were hooked. */
    static final Map<Member, List<XC_MethodHook>> HOOKS = new ConcurrentHashMap<>();

    private XposedBridge() {}

    public static void hookMethod(Member method, XC_MethodHook callback) {
        HOOKS.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static void log(String text) {
        Log.i(TAG, text);
    }

    public static void log(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }
}
