/*
 * Reflection and Xposed helpers that find framework classes by name and then force or rewrite the
 * results of their methods so split-screen panes are laid out as a vertical stack. The generic
 * helpers return null, false, zero or an empty list instead of throwing when a class or method is
 * absent, so callers can try many targets and count what took. Each layout installer returns how
 * many methods it hooked. The three rect-rewriting hooks read the system display metrics on every
 * call and use a 10dp margin and a pane height equal to half of what is left after two margins.
 * Each layout hook catches its own errors, so a failed rewrite leaves the hooked call's own result
 * or arguments in place.
 */
package com.bravador.unlock;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only utility holder; the private constructor keeps it from being instantiated.
 */
final class Reflect {
    private Reflect() {
    }

    /**
     * Tries each name in order and returns the first class the loader can resolve, or null if none
     * resolve or no names are given.
     */
    static Class<?> findClass(ClassLoader loader, String... names) {
        for (String name : names) {
            try {
                // Passing false for initialize keeps the target's static initializers from running
                // just because it was looked up.
                return Class.forName(name, false, loader);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Hooks every non-abstract boolean-returning method declared on c (inherited methods are not
     * seen) with the given name and returns how many were hooked. With firstParam set, a method
     * matches when its first parameter type is firstParam or a subtype of it; with null, only
     * zero-argument overloads match.
     */
    static int hookByName(Class<?> c, String name, Class<?> firstParam, final Object forced) {
        if (c == null) return 0;
        int count = 0;
        for (Method m : c.getDeclaredMethods()) {
            if (!m.getName().equals(name) || Modifier.isAbstract(m.getModifiers())) continue;
            Class<?>[] pt = m.getParameterTypes();
            boolean match = firstParam != null ? pt.length >= 1 && firstParam.isAssignableFrom(pt[0]) : pt.length == 0;
            if (!match || m.getReturnType() != boolean.class) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    // The original method still runs; only its return value is replaced
                    // afterwards, so its side effects remain.
                    protected void afterHookedMethod(MethodHookParam p) { p.setResult(forced); }
                });
                count++;
            } catch (Throwable t) {
                // A failure is logged and the loop goes on, so one bad overload does not stop the
                // others from being hooked.
                XposedEntry.Log.e("hook " + name + " failed", t);
            }
        }
        return count;
    }

    /**
     * Exact-signature variant of hookByName: returns true only if the method exists with exactly
     * these parameter types and the hook was installed. The return type is not checked here.
     */
    static boolean hookBool(Class<?> c, String name, final Object forced, Class<?>... params) {
        if (c == null) return false;
        try {
            Method m = c.getDeclaredMethod(name, params);
            XposedBridge.hookMethod(m, new XC_MethodHook() {
                protected void afterHookedMethod(MethodHookParam p) { p.setResult(forced); }
            });
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Callback run after a hooked method returns; it may read or replace the result through the
     * param.
     */
    interface HookBody {
        void after(XC_MethodHook.MethodHookParam param) throws Throwable;
    }

    /**
     * Hooks one exact-signature method with a caller-supplied after-body. Any exception thrown by
     * the body is not caught here and propagates out of the hook.
     */
    static boolean hookAfter(Class<?> c, String name, final HookBody body, Class<?>... params) {
        if (c == null) return false;
        try {
            // A null or empty params array resolves the no-argument overload.
            Method m = params != null && params.length != 0 ? c.getDeclaredMethod(name, params) : c.getDeclaredMethod(name);
            XposedBridge.hookMethod(m, new XC_MethodHook() {
                protected void afterHookedMethod(MethodHookParam p) throws Throwable { body.after(p); }
            });
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the declared method with exactly these parameter types, or null when c is null or no
     * such method exists.
     */
    static Method findMethod(Class<?> c, String name, Class<?>... params) {
        if (c == null) return null;
        try {
            return c.getDeclaredMethod(name, params);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Collects every overload declared directly on c with this name, in reflection order; the list
     * is empty, never null, when c is null or nothing matches.
     */
    static List<Method> methodsNamed(Class<?> c, String name) {
        List<Method> out = new ArrayList<>();
        if (c == null) return out;
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name)) out.add(m);
        }
        return out;
    }

    static boolean isStaticBool(Method m) {
        // Only primitive boolean counts; a method returning Boolean gives false.
        return m.getReturnType() == boolean.class && Modifier.isStatic(m.getModifiers());
    }

    // 三分窗布局方向：rvList 有 3 项且处于竖屏(高>宽)时，强制 computeLayoutOrientation 返回 4。
    static int forcePortraitThreeSplit(ClassLoader cl) {
        // The tablet policy class is preferred; the default one is used only when it cannot be
        // loaded.
        Class<?> c = findClass(cl,
                "com.oplus.flexiblewindow.TabletCanvasCalculateLayoutRectPolicy",
                "com.oplus.flexiblewindow.DefaultCanvasCalculateLayoutRectPolicy");
        if (c == null) return 0;
        int n = 0;
        for (final Method m : methodsNamed(c, "computeLayoutOrientation")) {
            // Only overloads returning int with exactly four parameters are hooked; the hook body
            // then relies on argument 0 being the list and argument 3 the Context.
            if (m.getReturnType() != int.class || m.getParameterTypes().length != 4) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    protected void afterHookedMethod(MethodHookParam p) {
                        try {
                            Object rvList = p.args[0], ctx = p.args[3];
                            if (rvList instanceof List && ctx instanceof Context && ((List<?>) rvList).size() == 3) {
                                Configuration cfg = ((Context) ctx).getResources().getConfiguration();
                                // A square screen (height equal to width) does not count as
                                // portrait, so its result is left unchanged.
                                if (cfg.screenHeightDp > cfg.screenWidthDp) {
                                    p.setResult(4);
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                });
                n++;
            } catch (Throwable t) {
                XposedEntry.Log.e("hook computeLayoutOrientation failed", t);
            }
        }
        return n;
    }

    @FunctionalInterface
    interface BeforeBody {
        void before(XC_MethodHook.MethodHookParam param) throws Throwable;
    }

    // 把 getCanvasLayoutRect 返回的 2/3 元素 rect 列表改写为上下堆叠：顶栏全宽；
    // 底栏在二分时全宽，三分时左右各占一半。
    static int fixPortraitThreeSplitRects(ClassLoader cl) {
        Class<?> c = findClass(cl, "com.oplus.flexiblewindow.CanvasCalculateLayoutRect");
        if (c == null) return 0;
        int n = 0;
        for (final Method m : methodsNamed(c, "getCanvasLayoutRect")) {
            // Overloads are chosen by return type and a parameter count of four; the hook body
            // reads only the returned list, never the arguments.
            if (!List.class.isAssignableFrom(m.getReturnType()) || m.getParameterTypes().length != 4) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    protected void afterHookedMethod(MethodHookParam p) {
                        try {
                            Object r = p.getResult();
                            if (!(r instanceof List)) return;
                            int panes = ((List<?>) r).size();
                            if (panes != 2 && panes != 3) return;
                            // Metrics come from the system resources, not from the caller's
                            // context. Example: 1080x2400 at density 3.0 gives margin 30, ph
                            // (2400-60)/2 = 1170 and lw (1080-30)/2 = 525.
                            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                            int w = dm.widthPixels, margin = (int) (10 * dm.density);
                            int ph = (dm.heightPixels - margin * 2) / 2, lw = (w - margin) / 2;
                            // Stops on a degenerate display so no empty or inverted rects are
                            // returned.
                            if (w <= 0 || ph <= 0) return;
                            List<Rect> out = new ArrayList<>();
                            if (panes == 2) {
                                out.add(new Rect(0, 0, w, ph));
                                // With the example numbers the bottom pane is (0, 1200, 1080,
                                // 2370), leaving a 30px gap below the top pane and 30px below the
                                // bottom one.
                                out.add(new Rect(0, ph + margin, w, ph + margin + ph));
                            } else {
                                out.add(new Rect(0, 0, w, ph));
                                out.add(new Rect(0, ph + margin, lw, ph + margin + ph));
                                // The right pane starts one margin after the left pane's edge:
                                // (555, 1200, 1080, 2370) in the example, so the two split the
                                // width with a 30px gap.
                                out.add(new Rect(lw + margin, ph + margin, w, ph + margin + ph));
                            }
                            // The original list is discarded and a fresh list of new Rect objects
                            // is returned, in top, bottom-left, bottom-right order.
                            p.setResult(out);
                        } catch (Throwable t) {
                            XposedEntry.Log.e("rewrite three-pane rects failed", t);
                        }
                    }
                });
                n++;
            } catch (Throwable t) {
                XposedEntry.Log.e("hook threeSplitLayout failed", t);
            }
        }
        return n;
    }

    // 覆写 FlexibleWindowUtil 中返回 List 的静态布局方法：输入为 2/3 个 pane 时，
    // 结果改为同样的上下堆叠几何（顶栏 y=0，底栏 y=ph+margin）。
    static int fixContainerLayoutRects(ClassLoader cl) {
        Class<?> c = findClass(cl, "com.oplus.pscanvas.canvasmode.canvas.util.FlexibleWindowUtil");
        if (c == null) return 0;
        int n = 0;
        for (Method m : c.getDeclaredMethods()) {
            if (!Modifier.isStatic(m.getModifiers())) continue;
            if (!List.class.isAssignableFrom(m.getReturnType())) continue;
            Class<?>[] pt = m.getParameterTypes();
            // The two shapes differ in parameter count, so a method can match at most one of them;
            // each flag is captured per hooked method for the callback.
            final boolean twoPane = pt.length == 4 && pt[0] == Context.class
                    && List.class.isAssignableFrom(pt[1]) && pt[2] == int.class && pt[3] == float.class;
            final boolean threePane = pt.length == 3 && List.class.isAssignableFrom(pt[0])
                    && pt[1] == int.class && pt[2] == float.class;
            if (!twoPane && !threePane) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    protected void afterHookedMethod(MethodHookParam p) {
                        try {
                            // two-pane(Context,List,...)->args[1]; three-pane(List,...)->args[0]
                            Object inList = p.args[twoPane ? 1 : 0];
                            if (!(inList instanceof List)) return;
                            int panes = ((List<?>) inList).size();
                            // The pane count must agree with the matched shape: two for the
                            // Context form, three for the list-first form; otherwise the original
                            // result is kept.
                            if ((twoPane && panes != 2) || (threePane && panes != 3)) return;
                            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                            int w = dm.widthPixels, margin = (int) (10 * dm.density);
                            int ph = (dm.heightPixels - margin * 2) / 2, lw = (w - margin) / 2;
                            if (w <= 0 || ph <= 0) return;
                            List<Rect> out = new ArrayList<>();
                            // Geometry is the same as in fixPortraitThreeSplitRects, so both code
                            // paths produce identical rects for the same screen.
                            if (twoPane) {
                                out.add(new Rect(0, 0, w, ph));
                                out.add(new Rect(0, ph + margin, w, ph + margin + ph));
                            } else {
                                out.add(new Rect(0, 0, w, ph));
                                out.add(new Rect(0, ph + margin, lw, ph + margin + ph));
                                out.add(new Rect(lw + margin, ph + margin, w, ph + margin + ph));
                            }
                            p.setResult(out);
                        } catch (Throwable t) {
                            XposedEntry.Log.e("container layout rewrite failed", t);
                        }
                    }
                });
                n++;
            } catch (Throwable t) {
                XposedEntry.Log.e("hook container layout failed", t);
            }
        }
        if (n > 0) XposedEntry.Log.i("container layout hooks=" + n);
        return n;
    }

    // getTaskDataList() 返回 2~3 个 TaskData 时，把每个 TaskData 的
    // rect/maxRect/fillInRect/predictRect/predictMaxRect 统一设为 (0, 0, 屏宽, ph)。
    static int fixTaskDataBounds(ClassLoader cl) {
        Class<?> c = findClass(cl, "com.oplus.flexiblewindow.CanvasCalculateLayoutRect");
        if (c == null) return 0;
        int n = 0;
        for (final Method m : methodsNamed(c, "getTaskDataList")) {
            // Every overload returning a List is hooked, whatever its parameters.
            if (!List.class.isAssignableFrom(m.getReturnType())) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    protected void afterHookedMethod(MethodHookParam p) {
                        try {
                            Object r = p.getResult();
                            if (!(r instanceof List)) return;
                            List<?> list = (List<?>) r;
                            // Lists with fewer than two or more than three entries are left as
                            // they are.
                            if (list.size() < 2 || list.size() > 3) return;
                            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                            int w = dm.widthPixels, margin = (int) (10 * dm.density);
                            int ph = (dm.heightPixels - margin * 2) / 2;
                            if (w <= 0 || ph <= 0) return;
                            // The returned objects are modified in place and the result itself is
                            // not replaced. Every entry receives the same top-band rect, (0, 0,
                            // 1080, 1170) in the earlier example.
                            for (Object td : list) {
                                setRectField(td, "rect", w, ph);
                                setRectField(td, "maxRect", w, ph);
                                setRectField(td, "fillInRect", w, ph);
                                setRectField(td, "predictRect", w, ph);
                                setRectField(td, "predictMaxRect", w, ph);
                            }
                        } catch (Throwable t) {
                            XposedEntry.Log.e("fixTaskDataBounds failed", t);
                        }
                    }
                });
                n++;
            } catch (Throwable t) {
                XposedEntry.Log.e("hook getTaskDataList failed", t);
            }
        }
        if (n > 0) XposedEntry.Log.i("taskData bounds hooks=" + n);
        return n;
    }

    // A0 调用前，入参矩形列表有 >=2 项时，第 i 个矩形偏移 (i*36dp, i*36dp)，让小窗彼此错开。
    static int staggerSmallWindows(ClassLoader cl) {
        Class<?> c = findClass(cl, "com.oplus.pscanvas.canvasmode.canvas.util.FlexibleWindowUtil");
        if (c == null) return 0;
        int n = 0;
        for (Method m : methodsNamed(c, "A0")) {
            Class<?>[] pt = m.getParameterTypes();
            if (pt.length != 4 || pt[0] != int[].class || !List.class.isAssignableFrom(pt[1])
                    || pt[2] != float[].class || pt[3] != Bundle.class) continue;
            try {
                XposedBridge.hookMethod(m, new XC_MethodHook() {
                    // Runs before the call, so the hooked method sees the shifted rects in its
                    // argument list.
                    protected void beforeHookedMethod(MethodHookParam p) {
                        try {
                            if (!(p.args[1] instanceof List)) return;
                            List<Object> rects = (List<Object>) p.args[1];
                            if (rects == null || rects.size() < 2) return;
                            // At density 3.0 the step is 108px, so entry 0 stays put, entry 1
                            // moves by (108, 108) and entry 2 by (216, 216).
                            int step = (int) (36 * Resources.getSystem().getDisplayMetrics().density);
                            for (int i = 0; i < rects.size(); i++) {
                                Object o = rects.get(i);
                                if (o instanceof Rect) {
                                    // Each rect is copied before offsetting so the caller's
                                    // original Rect objects are not changed; only the list slots
                                    // are replaced.
                                    Rect r = new Rect((Rect) o);
                                    r.offset(i * step, i * step);
                                    // This needs a list that supports set; if set throws, the
                                    // error is logged and entries already replaced stay replaced.
                                    rects.set(i, r);
                                }
                            }
                        } catch (Throwable t) {
                            XposedEntry.Log.e("stagger small windows failed", t);
                        }
                    }
                });
                n++;
            } catch (Throwable t) {
                XposedEntry.Log.e("hook A0 failed", t);
            }
        }
        if (n > 0) XposedEntry.Log.i("small window stagger hooks=" + n);
        return n;
    }

    /**
     * Sets a Rect field named fieldName on o to (0, 0, w, h). getDeclaredField looks only at o's
     * runtime class, so a field missing there, as well as a null o, is silently skipped.
     */
    private static void setRectField(Object o, String fieldName, int w, int h) {
        try {
            Field f = o.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            // A new Rect per call keeps the fields of one object from sharing a single instance.
            f.set(o, new Rect(0, 0, w, h));
        } catch (Throwable ignored) {
        }
    }

}
