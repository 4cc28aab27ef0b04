/*
 * Installs Xposed hooks inside system_server that pin a set of window-manager feature checks to
 * fixed answers, override a few results and log others. install hooks the panorama branch checks,
 * then calls hookWindowLimit, which in turn runs every other installer in a fixed order. If either
 * of those first two classes is missing, every later installer is skipped; past that point each
 * installer resolves its own class and returns alone when it is absent. Two hooks share TASKS:
 * hookTaskCapture stores a task by id before a split drag finishes, and the finishDrag after-hook
 * removes it to set its surface alpha back to 1.
 */
package com.bravador.unlock;

import android.content.Context;

import com.bravador.unlock.XposedEntry.Log;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs in system_server (pkg "android"). Forces the tablet "panorama branch"
 * features, the tablet canvas layout policy, zoom / flexible window support
 * and the multi-window limit, and traces the task animation pipeline.
 */
final class SystemServerHooks {
    /**
     * Holds only static installers, so no instance is ever created.
     */
    private SystemServerHooks() { }

    /**
     * Both class names resolve against the class loader passed to install; WM_UTILS is looked up
     * again in hookZoomSupport.
     */
    private static final String UTIL =
            "com.android.server.wm.OplusPanoramaWorkBranchUtil";
    private static final String WM_UTILS =
            "com.android.server.wm.FlexibleWindowUtils";
    // tasks seen in finishSplitDragAnimationAndStartFlexible, keyed by task id
    private static final Map<Integer, Object> TASKS = new ConcurrentHashMap<>();

    /**
     * Called from XposedEntry for the android or system package; cl must be that process's class
     * loader, because every class name in this file resolves through it.
     */
    static void install(ClassLoader cl) {
        Class<?> util = Reflect.findClass(cl, UTIL);
        if (util == null) {
            Log.e("OplusPanoramaWorkBranchUtil not found", new Throwable("missing"));
            return;
        }
        // n sums the counts returned by each hookByName call plus the manual hooks below, and is
        // used only for the summary log line.
        int n = 0;
        // tablet branch: all panorama-related tablet features on
        n += Reflect.hookByName(util, "hasTabletPanoramaWorkFeature",
                null, true);
        n += Reflect.hookByName(util, "hasPanoramaWorkFeature",
                null, true);
        n += Reflect.hookByName(util, "isPanoramaWorkBranchEnable",
                null, true);
        n += Reflect.hookByName(util, "isPanoramaWorkBranchExcludeSmallDevice",
                null, true);
        // fold branch stays OFF
        n += Reflect.hookByName(util, "hasFoldPanoramaWorkFeature",
                null, false);
        n += Reflect.hookByName(util, "isFoldPanoramaWorkEnable",
                null, false);
        // small-device branch stays OFF
        n += Reflect.hookByName(util, "isPanoramaWorkBranchForSmallDevice",
                null, false);
        // do not force-disable
        int forced = 0;
        // Each overload with a boolean return gets an after-hook that replaces whatever the
        // original computed with false; overloads with any other return type are left untouched.
        for (Method m : Reflect.methodsNamed(util, "isPanoramaForcedDisable")) {
            if (m.getReturnType() != boolean.class) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        p.setResult(false);
                    }
                });
                forced++;
            } catch (Throwable t) { Log.e("hook isPanoramaForcedDisable failed", t); }
        }
        n += forced;
        Log.i("panorama branch hooks=" + n + " (tablet branch forced)");

        // Reached only when the utility class was found, and it chains all remaining installers,
        // so a missing utility class leaves every other feature unhooked.
        hookWindowLimit(cl);
    }

    private static void hookWindowLimit(ClassLoader cl) {
        Class<?> wm = Reflect.findClass(cl, WM_UTILS);
        if (wm == null) {
            Log.e("FlexibleWindowUtils not found", new Throwable("missing"));
            return;
        }
        // Only one method here changes behavior: the small-device multi flexible check is pinned
        // to false, while the task-count method is observed.
        int n = 0;
        // getMaxFlexibleTaskNum() is only observed: the value this device
        // returns is logged, not changed.
        for (Method m : Reflect.methodsNamed(wm, "getMaxFlexibleTaskNum")) {
            if (m.getReturnType() != int.class) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        Log.i("getMaxFlexibleTaskNum -> " + p.getResult());
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook getMaxFlexibleTaskNum failed", t); }
        }
        n += Reflect.hookByName(wm, "isSmallDeviceMultiFlexibleEnabled",
                null, false);
        Log.i("window limit hooks=" + n);
        // From here each installer looks up its own classes and returns early on its own when one
        // is absent, so the next installer in this list still runs.
        hookLayoutPolicy(cl);
        hookZoomWindow(cl);
        hookTaskLayoutPolicy(cl);
        hookMultiWindowTrace(cl);
        hookTaskCapture(cl);
        hookMultiZoomWhitelist(cl);
        hookMiniWindowFeature(cl);
        hookHideZoomWindow(cl);
        hookMaxWinNum(cl);
        hookZoomSupport(cl);
    }

    /** Returns mTabletCanvasLayoutPolicy from getTaskLayoutPolicy when it is set. */
    private static void hookTaskLayoutPolicy(ClassLoader cl) {
        Class<?> wms = Reflect.findClass(cl, "com.android.server.wm.FlexibleWindowManagerService");
        if (wms == null) return;
        int n = 0;
        for (Method m : Reflect.methodsNamed(wms, "getTaskLayoutPolicy")) {
            // Only single-argument overloads that return a value are hooked, because the
            // after-hook may replace the result with the policy object.
            if (m.getParameterTypes().length != 1 || m.getReturnType() == void.class) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void afterHookedMethod(MethodHookParam p) {
                        try {
                            // getDeclaredField looks only at the exact runtime class; if that
                            // class does not declare the field, the exception is swallowed and the
                            // original result stands.
                            Field f = p.thisObject.getClass().getDeclaredField("mTabletCanvasLayoutPolicy");
                            f.setAccessible(true);
                            Object policy = f.get(p.thisObject);
                            // A null field keeps whatever getTaskLayoutPolicy returned, so the
                            // stored policy is substituted only once it has been assigned.
                            if (policy != null) p.setResult(policy);
                        } catch (Throwable ignored) { }
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook getTaskLayoutPolicy failed", t); }
        }
        Log.i("task layout policy hooks=" + n);
    }

    /**
     * Traces multi-window transitions, restores the task surface alpha after a
     * drag finishes and blocks full-screen resets triggered from hook code.
     */
    private static void hookMultiWindowTrace(ClassLoader cl) {
        Class<?> ftc = Reflect.findClass(cl, "com.android.server.wm.FlexibleTaskController");
        if (ftc == null) return;
        int n = 0;
        for (Method m : Reflect.methodsNamed(ftc, "toggleMultiFlexibleWindowFromCanvas")) {
            // args[0] and args[1] are read below, so overloads with fewer than two parameters are
            // skipped.
            if (m.getParameterTypes().length < 2) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            Object ids = p.args[0];
                            Object bounds = p.args[1];
                            // The counts print -1 when the arguments are not an int[] or a List;
                            // for a non-null ids that is not an int[], the cast inside
                            // Arrays.toString throws before Log.i runs, and the catch drops the
                            // whole line.
                            Log.i("toggleMulti ids=" + (ids instanceof int[] ? ((int[]) ids).length : -1)
                                    + " bounds=" + (bounds instanceof List ? ((List<?>) bounds).size() : -1) + " "
                                    + Arrays.toString((int[]) ids));
                        } catch (Throwable ignored) { }
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook toggleMulti failed", t); }
        }
        for (Method m : Reflect.methodsNamed(ftc, "finishDragAnimationAndStartFlexibleTask")) {
            if (m.getParameterTypes().length < 1) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        Log.i("finishDrag taskId=" + p.args[0] + " rect=" + p.args[1]
                                + " scale=" + p.args[3]);
                    }

                    @Override protected void afterHookedMethod(MethodHookParam p) {
                        try {
                            // Alpha is restored only for task ids that hookTaskCapture recorded
                            // earlier; the record is taken out here. An unknown id returns silently.
                            if (!(p.args[0] instanceof Integer)) return;
                            int taskId = (Integer) p.args[0];
                            Object task = TASKS.remove(taskId);
                            if (task == null) return;
                            // getSurfaceControl is looked up on the stored task's runtime class;
                            // any reflective failure from here on falls into the catch below and
                            // is logged.
                            Object surface = task.getClass().getMethod("getSurfaceControl").invoke(task);
                            if (surface == null) return;
                            // A new SurfaceControl.Transaction is built, given alpha 1.0 for this
                            // one surface and applied right away, so the task is drawn fully
                            // opaque again.
                            Class<?> txClass = Class.forName("android.view.SurfaceControl$Transaction");
                            Object tx = txClass.getConstructor().newInstance();
                            txClass.getMethod("setAlpha", Class.forName("android.view.SurfaceControl"),
                                    float.class).invoke(tx, surface, 1.0f);
                            txClass.getMethod("apply").invoke(tx);
                            Log.i("restored alpha taskId=" + taskId);
                        } catch (Throwable t) { Log.e("restore alpha failed", t); }
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook finishDrag failed", t); }
        }
        // Every overload is hooked whatever its signature, and failures to hook it or
        // onRecentClicked are dropped without a log line.
        for (Method m : Reflect.methodsNamed(ftc, "resetFlexibleTaskToFullScreen")) {
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        StackTraceElement[] stack = new Throwable().getStackTrace();
                        // Frame 0 is this callback; the framework frames right after it dispatch
                        // this very call, so the check starts past them.
                        int from = 1;
                        while (from < stack.length && (stack[from].getClassName().contains("XC_MethodHook")
                                || stack[from].getClassName().contains("XposedBridge"))) from++;
                        // Example: a stack of callback, XposedBridge, a framework frame, then
                        // another XC_MethodHook frame skips index 1, scans from index 2 and blocks
                        // at index 3; a stack with no later hook frame lets the reset run and is
                        // logged below.
                        for (int i = from; i < stack.length; i++) {
                            String cls = stack[i].getClassName();
                            // The reset is skipped whenever a caller frame's class name contains one
                            // of these strings. setResult(null) in a before-hook stops the original
                            // void method from running.
                            if (cls.contains("XC_MethodHook") || cls.contains("XposedBridge")) {
                                p.setResult(null);
                                Log.i("blocked external reset via " + cls);
                                return;
                            }
                        }
                        // Only a reset that was not blocked reaches here; at most six frames,
                        // indices 1 to 6, are written as class#method.
                        StringBuilder sb = new StringBuilder("resetToFullScreen stack:");
                        for (int i = 1; i < Math.min(stack.length, 7); i++) {
                            sb.append(" | ").append(stack[i].getClassName()).append('#')
                                    .append(stack[i].getMethodName());
                        }
                        Log.i(sb.toString());
                    }
                });
                n++;
            } catch (Throwable ignored) { }
        }
        // onRecentClicked is only traced; its arguments and result are untouched.
        for (Method m : Reflect.methodsNamed(ftc, "onRecentClicked")) {
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        Log.i("onRecentClicked called");
                    }
                });
                n++;
            } catch (Throwable ignored) { }
        }
        Log.i("multi window trace hooks=" + n);
    }

    private static void hookMaxWinNum(ClassLoader cl) {
        Class<?> wms = Reflect.findClass(cl, "com.android.server.wm.FlexibleWindowManagerService");
        if (wms == null) return;
        int n = 0;
        for (Method m : Reflect.methodsNamed(wms, "getMaxWinNum")) {
            // Only int-returning overloads with one parameter are hooked, since args[0] is logged
            // as the scenario.
            if (m.getReturnType() != int.class || m.getParameterTypes().length != 1) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void afterHookedMethod(MethodHookParam p) {
                        // When the float preference is off, the original count passes through; it
                        // defaults to on and num defaults to 3, so with nothing stored every
                        // scenario reports 3. The original value is kept only for the log.
                        if (!Prefs.getBool("float", true)) return;
                        int v = Prefs.getInt("num", 3);
                        Object orig = p.getResult();
                        p.setResult(v);
                        Log.i("getMaxWinNum scenario=" + p.args[0] + " " + orig + " -> " + v);
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook getMaxWinNum failed", t); }
        }
        Log.i("max win num hooks=" + n);
    }


    /** Force support of zoom mode and flexible windows. */
    private static void hookZoomSupport(ClassLoader cl) {
        int n = 0;
        Class<?> zc = Reflect.findClass(cl, "com.android.server.wm.OplusZoomWindowConfig");
        if (zc != null) {
            for (Method m : Reflect.methodsNamed(zc, "isSupportZoomMode")) {
                if (m.getReturnType() != boolean.class) continue;
                try {
                    XposedBridge.hookMethod(m, new XC_MethodHook() {
                        // Setting the result in a before-hook skips the original method, so the
                        // check always answers true without running.
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            p.setResult(true);
                        }
                    });
                    n++;
                } catch (Throwable t) { Log.e("hook isSupportZoomMode failed", t); }
            }
        }
        Class<?> fw = Reflect.findClass(cl, WM_UTILS);
        if (fw != null) {
            for (Method m : Reflect.methodsNamed(fw, "isSupportFlexibleWindow")) {
                Class<?>[] ps = m.getParameterTypes();
                // Only the boolean overload taking two Strings is forced; any other overload keeps
                // its own answer.
                if (m.getReturnType() == boolean.class && ps.length == 2
                        && ps[0] == String.class && ps[1] == String.class) {
                    try {
                        XposedBridge.hookMethod(m, new XC_MethodHook() {
                            @Override protected void beforeHookedMethod(MethodHookParam p) {
                                p.setResult(true);
                            }
                        });
                        n++;
                    } catch (Throwable t) { Log.e("hook isSupportFlexibleWindow failed", t); }
                }
            }
        }
        Log.i("zoom support hooks=" + n);
    }


    /** Block hideZoomWindow(12). */
    private static void hookHideZoomWindow(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "com.android.server.wm.FlexibleTaskController");
        if (c == null) return;
        int n = 0;
        for (Method m : Reflect.methodsNamed(c, "hideZoomWindow")) {
            Class<?>[] ps = m.getParameterTypes();
            // Only the overload taking a single int is hooked; every argument other than 12 passes
            // through to the original.
            if (ps.length != 1 || ps[0] != int.class) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        Object a = p.args[0];
                        if (a instanceof Integer && ((Integer) a) == 12) {
                            // A result set before a void method runs makes Xposed skip the call.
                            p.setResult(null);
                            Log.i("blocked hideZoomWindow 12");
                        }
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook hideZoomWindow failed", t); }
        }
        Log.i("hide zoom window hooks=" + n);
    }


    /** Report mini_window_switch_to_fullscreen as off and clear the
     *  sIsMiniSwitchToFullscreen flag. */
    private static void hookMiniWindowFeature(ClassLoader cl) {
        int n = 0;
        // hasFeature boolean replacer
        Class<?> fc = Reflect.findClass(cl, "com.oplus.content.OplusFeatureConfigManager",
                "com.oplus.content.OplusFeatureConfigManagerInternal");
        if (fc != null) {
            // Only hasFeature(String) returning boolean is hooked; any name containing the
            // substring is reported off, longer names that include it as well, and every other
            // name keeps the original answer.
            for (Method m : Reflect.methodsNamed(fc, "hasFeature")) {
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length != 1 || ps[0] != String.class || m.getReturnType() != boolean.class) continue;
                try {
                    XposedBridge.hookMethod(m, new XC_MethodHook() {
                        @Override protected void afterHookedMethod(MethodHookParam p) {
                            Object a = p.args[0];
                            if (a instanceof String && ((String) a).contains("mini_window_switch_to_fullscreen")) {
                                p.setResult(false);
                            }
                        }
                    });
                    n++;
                } catch (Throwable t) { Log.e("hook feature failed", t); }
            }
        }
        // Clear sIsMiniSwitchToFullscreen static guard in FlexibleTaskController
        Class<?> ftc = Reflect.findClass(cl, "com.android.server.wm.FlexibleTaskController");
        if (ftc != null) {
            try {
                // The flag is static, so null stands in for the instance; this is a single write
                // at install time, and later assignments by the framework are not prevented.
                Field f = ftc.getDeclaredField("sIsMiniSwitchToFullscreen");
                f.setAccessible(true);
                f.setBoolean(null, false);
                Log.i("sIsMiniSwitchToFullscreen cleared");
            } catch (Throwable t) { Log.e("clear sIsMiniSwitchToFullscreen failed", t); }
        }
        Log.i("mini window feature hooks=" + n);
    }

    /** Force isZoomSupportMultiWindow() to true wherever it returns false. */
    private static void hookMultiZoomWhitelist(ClassLoader cl) {
        Class<?> zws = Reflect.findClass(cl, "com.android.server.wm.OplusZoomWindowManagerService");
        if (zws == null) {
            Log.e("OplusZoomWindowManagerService not found", new Throwable("missing"));
            return;
        }
        int n = 0;
        for (Method m : Reflect.methodsNamed(zws, "isZoomSupportMultiWindow")) {
            if (m.getReturnType() != boolean.class) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam p) {
                        // Only a false result is flipped; a true result passes through unchanged.
                        if (Boolean.FALSE.equals(p.getResult())) {
                            p.setResult(true);
                        }
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook multi zoom whitelist failed", t); }
        }
        Log.i("multi zoom whitelist hooks=" + n);
    }


    /**
     * Remembers tasks by id so their surface alpha can be restored once the
     * drag animation finishes.
     */

    private static void hookTaskCapture(ClassLoader cl) {
        Class<?> wms = Reflect.findClass(cl, "com.android.server.wm.FlexibleWindowManagerService",
                "com.android.server.wm.FlexibleTaskController");
        if (wms == null) return;
        int n = 0;
        for (Method m : Reflect.methodsNamed(wms, "finishSplitDragAnimationAndStartFlexible")) {
            Class<?>[] ps = m.getParameterTypes();
            // The first parameter's class name must end in Task, because args[0] is treated as the
            // task and mTaskId is read from it.
            if (ps.length < 1 || !ps[0].getName().endsWith("Task")) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            Object t = p.args[0];
                            if (t == null) return;
                            // A missing mTaskId anywhere in the class chain makes field throw into
                            // the swallowed catch, leaving TASKS untouched.
                            Object id = field(t, "mTaskId");
                            // The entry is removed when finishDragAnimationAndStartFlexibleTask
                            // reads it back. A later capture with the same id overwrites it.
                            if (id instanceof Integer) TASKS.put((Integer) id, t);
                        } catch (Throwable ignored) { }
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook finishSplit failed", t); }
        }
        Log.i("task capture hooks=" + n);
    }


    /**
     * Walks from the runtime class up to, but not including, Object and returns the first declared
     * field with that name, so private fields of superclasses are found; if no class in the chain
     * declares it, NoSuchFieldException is thrown.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) { }
        }
        throw new NoSuchFieldException(name);
    }


    /** Keep zoom windows enabled: force isZoomWindowEnabled() to true. */
    private static void hookZoomWindow(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "com.android.server.wm.OplusZoomWindowConfig");
        if (c == null) {
            Log.e("OplusZoomWindowConfig not found", new Throwable("missing"));
            return;
        }
        // The forced value is true for every overload that hookByName matches by this name.
        int n = Reflect.hookByName(c, "isZoomWindowEnabled", null, true);
        Log.i("system_server zoom window hooks=" + n);
    }

    /** Force the tablet canvas layout policy (isPhoneDisplay->false). */
    private static void hookLayoutPolicy(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "com.oplus.flexiblewindow.CanvasCalculateLayoutRect");
        if (c == null) {
            Log.e("CanvasCalculateLayoutRect not found in system_server", new Throwable("missing"));
            return;
        }
        int n = 0;
        // let isTabletDevice go true so the layout selection can take the tablet path
        n += Reflect.hookByName(c, "isTabletDevice", null, true);
        // This names only the isPhoneDisplay form taking a Context, with false as its forced
        // value.
        n += Reflect.hookByName(c, "isPhoneDisplay", Context.class, false);
        // The count from forcePortraitThreeSplit joins the same total as the two forced checks
        // above.
        n += Reflect.forcePortraitThreeSplit(cl);
        Log.i("system_server layout policy hooks=" + n);
    }

}
