/*
 * Installs Xposed hooks that make a window-management app report tablet and panorama features,
 * treat the display as a tablet, and place small windows in fixed screen slots. install runs eight
 * helpers in sequence. Each helper finds its target class through Reflect.findClass, often trying
 * several candidate names, and returns early when nothing is found, so a missing class does not
 * stop the later helpers. Each hook either forces a method's result after it runs or rewrites its
 * arguments before it runs, and most helpers log how many methods they hooked.
 */
package com.bravador.unlock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.bravador.unlock.XposedEntry.Log;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Method;
import java.util.List;

final class ContainerHooks {

    private static final String FEATURE_TABLET = "oplus.hardware.type.tablet";
    private static final String FEATURE_PANORAMA = "oplus.software.wms.panorama_work_station";
    private static final String FEATURE_FOLD = "oplus.hardware.type.fold";
    private static final String FEATURE_FLIP = "oplus.software.fold_remap_display_disabled";

    private ContainerHooks() {}

    /**
     * Each helper works on its own target and no field is shared between them, so a failed lookup
     * in one leaves the others unaffected.
     */
    static void install(ClassLoader cl) {
        hookFeatureManager(cl);
        hookFlexibleWindowUtil(cl);
        hookDeviceType(cl);
        hookLayoutPolicy(cl);
        hookUseMax(cl);
        hookZoomWindow(cl);
        hookMediumScreen(cl);
        hookSmallWindowGeometry(cl);
    }

    /* ---- isTabletDevice 恒真 + isPhoneDisplay 恒假 + 竖屏三分 ---- */
    private static void hookLayoutPolicy(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "com.oplus.flexiblewindow.CanvasCalculateLayoutRect");
        if (c == null) {
            Log.e("CanvasCalculateLayoutRect not found", new Throwable("missing"));
            return;
        }
        // n sums the counts the three Reflect calls return, so the log shows how many hooks they
        // report.
        int n = 0;
        n += Reflect.hookByName(c, "isTabletDevice", null, Boolean.TRUE);
        n += Reflect.hookByName(c, "isPhoneDisplay", Context.class, Boolean.FALSE);
        n += Reflect.forcePortraitThreeSplit(cl);
        Log.i("layout policy hooks=" + n);
    }

    private static void hookMediumScreen(ClassLoader cl) {
        // The candidate names go to Reflect.findClass in this order; when none resolves, the
        // helper returns without logging.
        Class<?> c = Reflect.findClass(cl, "i2.s", "h2.s", "j2.s", "k2.s", "l2.s", "m2.s", "n2.s");
        if (c == null) return;
        int n = Reflect.hookByName(c, "x", Context.class, Boolean.FALSE);
        Log.i("medium-screen hook=" + n);
    }

    /* ---- 小窗几何：按序号依次排到左上、右上、左下 ---- */
    private static void hookSmallWindowGeometry(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "f2.x");
        if (c == null) {
            Log.e("f2.x not found", new Throwable("missing"));
            return;
        }
        int n = 0;
        // Only overloads of S with exactly one List-compatible parameter are hooked. Each
        // successful hookMethod call increments n, and a failure on one overload is logged without
        // ending the loop.
        for (Method m : Reflect.methodsNamed(c, "S")) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 1 || !List.class.isAssignableFrom(p[0])) continue;
            try {
                // The hook runs before S, so the Bundles in its list argument already carry the
                // rewritten bounds when S reads them. Errors are caught and logged, and S still
                // runs.
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) {
                        try {
                            if (param.args[0] instanceof List) {
                                List<?> list = (List<?>) param.args[0];
                                // The list position i picks the slot, and both bound keys of one
                                // entry get the same slot. Non-Bundle entries are skipped but
                                // still use up an index.
                                for (int i = 0; i < list.size(); i++) {
                                    Object d = list.get(i);
                                    if (d instanceof Bundle) {
                                        Bundle b = (Bundle) d;
                                        shift(b, "androidx.flexible.VisualBounds", i);
                                        shift(b, "androidx.flexible.LaunchBounds", i);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            Log.e("shift small window failed", t);
                        }
                    }
                });
                n++;
            } catch (Throwable t) {
                Log.e("hook f2.x.S failed", t);
            }
        }
        Log.i("small window geometry hooks=" + n);
    }

    /**
     * Replaces the Rect under key with one 46% of the screen width wide, keeping its aspect ratio,
     * placed by idx. Example: a 1080x2400 display at density 2.75 with a 600x900 rect gives
     * sw=496, sh=744, margin=44, topY=288 and botY=1368. idx 0 gives (44,288,540,1032), idx 1
     * gives (540,288,1036,1032) and idx 2 gives (44,1368,540,2112). idx 3 wraps back to the first
     * slot.
     */
    private static void shift(Bundle b, String key, int idx) {
        Parcelable parcelable = b.getParcelable(key);
        // A missing key, or a value of another type, leaves the Bundle unchanged.
        if (!(parcelable instanceof Rect)) {
            return;
        }
        // A new Rect is built from the stored one and put back, instead of editing the stored
        // instance in place.
        Rect r = new Rect((Rect) parcelable);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int sw = (int) (dm.widthPixels * 0.46f);
        // Math.max(1, ...) keeps a zero-width rect from dividing by zero; in that case sh becomes
        // sw times the height.
        int sh = (int) (sw * ((float) r.height() / Math.max(1, r.width())));
        int margin = (int) (dm.density * 16f);
        int topY = (int) (dm.heightPixels * 0.12f);
        // botY mirrors topY, so the third slot keeps the same gap above the bottom edge that the
        // first two keep below the top.
        int botY = dm.heightPixels - sh - topY;
        switch (idx % 3) {
            case 0:
                r.set(margin, topY, margin + sw, topY + sh);
                break;
            case 1:
                r.set(dm.widthPixels - sw - margin, topY,
                        dm.widthPixels - margin, topY + sh);
                break;
            default:
                r.set(margin, botY, margin + sw, botY + sh);
                break;
        }
        b.putParcelable(key, r);
    }

    /* ---- FlexibleWindowUtil.e1 恒真 ---- */
    private static void hookZoomWindow(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "com.oplus.pscanvas.canvasmode.canvas.util.FlexibleWindowUtil");
        int n = c == null ? 0 : Reflect.hookByName(c, "e1", Context.class, Boolean.TRUE);
        Log.i("zoom window hooks=" + n);
    }

    /* ---- R0: 返回与列表等长的全 false 数组 ---- */
    private static void hookUseMax(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "com.oplus.pscanvas.canvasmode.canvas.util.FlexibleWindowUtil");
        if (c == null) return;
        int n = 0;
        for (Method m : Reflect.methodsNamed(c, "R0")) {
            // Only R0 overloads that return boolean[] and take two parameters pass this filter.
            if (m.getReturnType() != boolean[].class) continue;
            if (m.getParameterTypes().length != 2) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    // After R0 runs, if the first argument is a List, the result is replaced with
                    // a new array of the list's length. Java fills a new array with false, so a
                    // list of 3 gives {false,false,false}. Any other argument keeps R0's own
                    // result, and errors are dropped.
                    @Override protected void afterHookedMethod(MethodHookParam param) {
                        try {
                            Object src = param.args[0];
                            if (src instanceof List) {
                                param.setResult(new boolean[((List<?>) src).size()]);
                            }
                        } catch (Throwable ignored) {}
                    }
                });
                n++;
            } catch (Throwable t) { Log.e("hook R0 failed", t); }
        }
        if (n > 0) Log.i("useMax hooks=" + n);
    }

    /* ---- 特性开关：平板/全景工作站报告为有，折叠屏相关报告为无 ---- */
    private static void hookFeatureManager(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl,
                "com.oplus.content.OplusFeatureConfigManager",
                "com.oplus.content.OplusFeatureConfigManagerInternal");
        if (c == null) {
            Log.e("OplusFeatureConfigManager not found", new Throwable("missing"));
            return;
        }
        int n = 0;
        for (Method m : Reflect.methodsNamed(c, "hasFeature")) {
            Class<?>[] p = m.getParameterTypes();
            // Only the hasFeature(String) overload that returns primitive boolean is hooked.
            if (p.length != 1 || p[0] != String.class || m.getReturnType() != boolean.class)
                continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    @Override protected void afterHookedMethod(MethodHookParam param) {
                        Object a = param.args[0];
                        // Only the four feature names above are overridden: tablet and panorama
                        // are forced true, and the two fold flags are forced false. Every other
                        // name, and a null argument, keeps the result hasFeature computed.
                        if (!(a instanceof String)) return;
                        String f = (String) a;
                        if (FEATURE_TABLET.equals(f) || FEATURE_PANORAMA.equals(f)) {
                            param.setResult(Boolean.TRUE);
                        } else if (FEATURE_FOLD.equals(f) || FEATURE_FLIP.equals(f)) {
                            param.setResult(Boolean.FALSE);
                        }
                    }
                });
                n++;
            } catch (Throwable t) {
                Log.e("hook hasFeature failed", t);
            }
        }
        Log.i("feature manager hooked methods=" + n);
    }

    /* ---- FlexibleWindowUtil.M0 恒真；找不到时依次试候选名 ---- */
    private static void hookFlexibleWindowUtil(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "com.oplus.pscanvas.canvasmode.canvas.util.FlexibleWindowUtil");
        if (c == null) {
            Log.e("FlexibleWindowUtil not found", new Throwable("missing"));
            return;
        }
        // The target is searched in three steps: M0(Context), then the alternative names in the
        // listed order, then any M0 that returns boolean and takes one Context. The first match
        // wins.
        Method target = Reflect.findMethod(c, "M0", Context.class);
        if (target == null) {
            for (String alt : new String[] {"O0", "N0", "P0", "L0", "Q0"}) {
                target = Reflect.findMethod(c, alt, Context.class);
                if (target != null) break;
            }
        }
        if (target == null) {
            for (Method m : Reflect.methodsNamed(c, "M0")) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getReturnType() == boolean.class
                        && p.length == 1 && p[0] == Context.class) {
                    target = m;
                    break;
                }
            }
        }
        if (target == null) {
            Log.e("M0 not found", new Throwable("missing"));
            return;
        }
        try {
            XposedBridge.hookMethod(target, new XC_MethodHook() {
                @Override protected void afterHookedMethod(MethodHookParam param) {
                    // The original body still runs, with its side effects; only its returned value
                    // is replaced by true.
                    param.setResult(Boolean.TRUE);
                }
            });
            Log.i("M0 hooked");
        } catch (Throwable t) {
            Log.e("hook M0 failed", t);
        }
    }

    /* ---- i2.s.I() 与 i2.s.q() 恒真；找不到类时按方法特征扫描 ---- */
    private static void hookDeviceType(ClassLoader cl) {
        Class<?> c = Reflect.findClass(cl, "i2.s");
        if (c == null) c = Reflect.findClass(cl, "j2.s", "h2.s", "k2.s", "l2.s", "m2.s", "n2.s");
        // The last fallback is a scan of the class loader.
        if (c == null) c = scanDeviceTypeHelper(cl);
        if (c == null) {
            Log.e("device type helper (i2.s) not found",
                    new Throwable("missing"));
            return;
        }
        int mI = Reflect.hookByName(c, "I", null, Boolean.TRUE);
        int mQ = Reflect.hookByName(c, "q", null, Boolean.TRUE);
        Log.i("device type hooks applied=" + (mI + mQ) + " class=" + c.getName());
    }

    private static Class<?> scanDeviceTypeHelper(ClassLoader cl) {
        for (char a = 'a'; a <= 'z'; a++) {
            for (char b = '0'; b <= '3'; b++) {
                String name = "" + a + b + ".s";
                try {
                    // Passing false for initialize loads each candidate without running its static
                    // initialiser. Names that fail to load, or lack the methods, are skipped
                    // silently.
                    Class<?> cls = Class.forName(name, false, cl);
                    if (Reflect.findMethod(cls, "I") != null
                            && Reflect.findMethod(cls, "x", Context.class) != null) {
                        Log.i("device type helper discovered via scan: " + name);
                        return cls;
                    }
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }
}
