package com.bravador.unlock

import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.brilador.pui.PuiTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("panorama", MODE_PRIVATE)

        // Falls back to 3 when nothing is stored; the seed below uses the same default.
        val num = sp.getInt("num", 3)
        writeNumViaRoot(num)

        // Seed the global setting from the stored value if it has never been set
        try {
            // A missing key reads as -1, so any negative value also gets reseeded; a failed write
            // is ignored.
            if (Settings.Global.getInt(contentResolver, "panorama_unlock_num", -1) < 0) {
                Settings.Global.putInt(contentResolver, "panorama_unlock_num", sp.getInt("num", 3))
            }
        } catch (_: Throwable) {}

        setContent {
            PuiTheme {
                SettingsScreen(sp)
            }
        }
    }
}
