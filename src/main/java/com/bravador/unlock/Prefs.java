/*
 * Reads module settings inside the hooked process, with a separate path for the key "num". That
 * key comes from a number in a temp file when the number is positive, and otherwise from a
 * Settings.Global integer read through the system context's ContentResolver. Other keys try
 * XSharedPreferences first, then fall back to parsing the shared-preferences XML file directly;
 * the parsed entries are cached in a static map once per process.
 */
package com.bravador.unlock;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Xml;

import com.bravador.unlock.XposedEntry.Log;

import de.robv.android.xposed.XSharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

final class Prefs {

    private static final String PATH = "/data/data/com.bravador.unlock/shared_prefs/panorama.xml";
    private static final String TMP_FILE = "/data/local/tmp/panorama_num";
    private static final String GLOBAL_KEY = "panorama_unlock_num";

    /**
     * CACHE, loaded and xsp are process-wide static state, filled lazily on first use.
     */
    private static final Map<String, Object> CACHE = new HashMap<>();
    private static boolean loaded;
    private static XSharedPreferences xsp;

    private Prefs() {}

    /** 通过 ActivityThread 拿到系统 Context 的 ContentResolver；失败返回 null。 */
    private static ContentResolver resolver() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Object at = cls.getMethod("currentActivityThread").invoke(null);
            // A process without a current ActivityThread gets one from systemMain before the
            // system context is requested.
            if (at == null) {
                at = cls.getMethod("systemMain").invoke(null);
            }
            Context ctx = (Context) cls.getMethod("getSystemContext").invoke(at);
            return ctx.getContentResolver();
        } catch (Throwable ignored) {
            return null;
        }
    }

    static int getGlobalNum(int def) {
        try {
            ContentResolver cr = resolver();
            if (cr != null) {
                // A null resolver, or any failure, yields def.
                return Settings.Global.getInt(cr, GLOBAL_KEY, def);
            }
        } catch (Throwable ignored) {}
        return def;
    }

    private static boolean loadXsp() {
        try {
            // The instance is created and reloaded once. Later calls reuse it without reloading,
            // and return true whenever construction succeeded.
            if (xsp == null) {
                xsp = new XSharedPreferences("com.bravador.unlock", "panorama");
                xsp.reload();
            }
            return true;
        } catch (Throwable t) {
            Log.e("XSharedPreferences unavailable, falling back to file", t);
            return false;
        }
    }

    private static void load() {
        if (loaded) return;
        // loaded is set before reading, so a missing or unparseable file is not retried. Later
        // lookups see whatever was cached up to that point.
        loaded = true;
        File f = new File(PATH);
        if (!f.exists() || !f.canRead()) {
            Log.i("prefs not readable, using defaults");
            return;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "utf-8");
            int ev;
            while ((ev = p.next()) != XmlPullParser.END_DOCUMENT) {
                // Each start tag with a name attribute is cached. A value attribute is stored as
                // its raw String, a boolean tag without a value becomes TRUE, and other tags
                // without a value are skipped.
                if (ev != XmlPullParser.START_TAG) continue;
                String name = p.getAttributeValue(null, "name");
                String val = p.getAttributeValue(null, "value");
                if (name == null) continue;
                if (val != null) {
                    CACHE.put(name, val);
                } else if ("boolean".equals(p.getName())) {
                    CACHE.put(name, Boolean.TRUE);
                }
            }
            Log.i("prefs loaded: " + CACHE);
        } catch (Throwable t) {
            Log.e("read prefs failed", t);
        }
    }

    static boolean getBool(String key, boolean def) {
        if (loadXsp()) {
            // If the XSharedPreferences read throws, the lookup falls through to the file cache.
            try { return xsp.getBoolean(key, def); } catch (Throwable ignored) {}
        }
        load();
        Object v = CACHE.get(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof String) return Boolean.parseBoolean((String) v);
        return def;
    }

    private static int readTmpNum(int fallback) {
        try {
            File f = new File(TMP_FILE);
            // -1 marks an unreadable file, or text that is not an integer after trimming; for
            // example, "3\n" yields 3.
            if (!f.canRead()) return -1;
            byte[] b = Files.readAllBytes(f.toPath());
            return Integer.parseInt(new String(b, "UTF-8").trim());
        } catch (Throwable ignored) {
            return -1;
        }
    }

    static int getInt(String key, int def) {
        if ("num".equals(key)) {
            int tmp = readTmpNum(def);
            // Only a positive value from the file wins; 0 or -1 falls through to the
            // Settings.Global lookup.
            if (tmp > 0) {
                Log.i("tmp num = " + tmp);
                return tmp;
            }
            int g = getGlobalNum(def);
            Log.i("global num = " + g);
            return g;
        }
        if (loadXsp()) {
            try {
                int v = xsp.getInt(key, def);
                Log.i("xsp.getInt(" + key + ") = " + v + " (def " + def + ")");
                return v;
            } catch (Throwable ignored) {}
        }
        load();
        Object v = CACHE.get(key);
        // Cached values are strings, so they are parsed here; a non-numeric value yields def.
        if (v instanceof String) {
            try { return Integer.parseInt((String) v); } catch (NumberFormatException ignored) {}
        }
        return def;
    }
}
