// Stand-in for the Xposed framework's XSharedPreferences, which the framework on a rooted phone
// provides; no such framework runs on this machine (see README.md, stubs/xposed). It reads the
// named package's shared preferences file from that package's data folder in this host.
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.app.QueuedWork;

import com.android.internal.util.XmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class XSharedPreferences {
    private final String packageName;
    private final String prefFileName;
    private Map<String, ?> map = new HashMap<>();

    public XSharedPreferences(String packageName, String prefFileName) {
        this.packageName = packageName;
        this.prefFileName = prefFileName;
    }

    /** Reads the file again; a missing file reads as empty. */
    public synchronized void reload() throws Exception {
        // The app shares this host's process: its pending apply() writes reach the file first, as
        // they do on a phone before the app's process goes.
        QueuedWork.waitToFinish();
        File dataDir = ActivityThread.currentApplication().createPackageContext(packageName, 0).getDataDir();
        File file = new File(dataDir, "shared_prefs/" + prefFileName + ".xml");
        if (!file.exists()) {
            map = new HashMap<>();
            return;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            map = XmlUtils.readMapXml(in);
        }
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Boolean v = (Boolean) map.get(key);
        return v != null ? v : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Integer v = (Integer) map.get(key);
        return v != null ? v : defValue;
    }
}
