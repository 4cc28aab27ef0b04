// Stand-in for the Xposed framework's XposedBridge, which the framework on a rooted phone
// provides; no such framework runs on this machine (see README.md, stubs/xposed).
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collections;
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

    /**
     * Calls a method as the process would once it is hooked: the before-callbacks, the original
     * unless one of them set a result, the after-callbacks of those that ran, in reverse; a
     * callback that throws is logged and the call goes on.
     */
    static Object handleHookedMethod(Method method, Object thisObject, Object[] args) throws Throwable {
        List<XC_MethodHook> hooks = HOOKS.getOrDefault(method, Collections.emptyList());
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        param.args = args;
        int ran = 0;
        while (ran < hooks.size() && !param.returnEarly) {
            try {
                hooks.get(ran++).beforeHookedMethod(param);
            } catch (Throwable t) {
                log(t);
                param.result = null;
                param.returnEarly = false;
            }
        }
        if (!param.returnEarly) {
            try {
                method.setAccessible(true);
                param.result = method.invoke(thisObject, param.args);
            } catch (InvocationTargetException e) {
                param.throwable = e.getCause();
            }
        }
        for (int i = ran - 1; i >= 0; i--) {
            Object result = param.result;
            Throwable throwable = param.throwable;
            try {
                hooks.get(i).afterHookedMethod(param);
            } catch (Throwable t) {
                log(t);
                param.result = result;
                param.throwable = throwable;
            }
        }
        if (param.throwable != null) throw param.throwable;
        return param.result;
    }
}
