/*
 * Stores a panorama count and three feature switches in the private SharedPreferences file
 * "panorama" and edits them on a Compose settings screen. The three switches only write to
 * preferences. The count is also copied to a root-written file and to the global setting
 * "panorama_unlock_num". onCreate pushes the stored count out before showing the UI, and every
 * later change made with the slider repeats all three writes. A status card lists the device
 * model, the Android release and scope details taken from resources.
 */
package com.bravador.unlock

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilador.pui.PuiIcon
import com.brilador.pui.PuiIconView
import com.brilador.pui.PuiSlider
import com.brilador.pui.PuiSwitch
import com.brilador.pui.PuiTheme
import kotlin.math.roundToInt

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("panorama", MODE_PRIVATE)

        // The stored value is passed on as it is, without the 1..20 clamp that SettingsScreen
        // applies. A stored 25 reaches the file as 25, while the slider shows 20.
        val num = sp.getInt("num", 3)
        writeNumViaRoot(num)

        // Seed the global setting from the stored value if it has never been set
        try {
            // A result of -1 means the key is absent. An existing global value is left alone, even
            // if it differs from the preference. Writing global settings throws SecurityException
            // unless the app holds WRITE_SECURE_SETTINGS, and the empty catch lets the screen open
            // anyway.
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

// Writes the panorama count to /data/local/tmp/panorama_num through su; failures are ignored.
private fun writeNumViaRoot(n: Int) {
    // waitFor blocks the caller until the su process exits. Any exception, such as su missing, is
    // swallowed by runCatching, and a non-zero exit status is not checked.
    runCatching {
        Runtime.getRuntime()
            .exec(arrayOf("su", "-c", "echo $n > /data/local/tmp/panorama_num"))
            .waitFor()
    }
}

// ── Settings screen ─────────────────────────────────
@Composable
fun SettingsScreen(prefs: SharedPreferences) {
    val cs = MaterialTheme.colorScheme
    // Each state is read from preferences only on first composition. After that, every onChange
    // updates the state and the preference together, so the two stay equal.
    var panorama by remember { mutableStateOf(prefs.getBoolean("panorama", true)) }
    var floatBtn by remember { mutableStateOf(prefs.getBoolean("float", true)) }
    var gesture by remember { mutableStateOf(prefs.getBoolean("gesture", true)) }
    // coerceIn keeps a stored value outside 1..20 from putting the slider out of its range, so 0
    // shows as 1 and 50 shows as 20.
    var num by remember { mutableStateOf(prefs.getInt("num", 3).coerceIn(1, 20)) }
    val context = LocalContext.current
    val resolver = context.contentResolver

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(cs.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 24.dp),
    ) {
        Text(stringResource(R.string.app_name), color = cs.onSurface,
            fontSize = 28.sp, fontWeight = FontWeight.Bold)

        Spacer(Modifier.height(22.dp))

        SettingsCard {
            RowItem(
                icon = PuiIcon.Element,
                title = stringResource(R.string.sec_split),
                desc = stringResource(R.string.sec_split_desc),
                checked = panorama,
                onChange = { panorama = it; prefs.edit().putBoolean("panorama", it).apply() },
            )
        }
        Spacer(Modifier.height(12.dp))
        SettingsCard {
            RowItem(
                iconRes = R.drawable.ic_float_add,
                title = stringResource(R.string.sec_float),
                desc = stringResource(R.string.sec_float_desc),
                checked = floatBtn,
                onChange = { floatBtn = it; prefs.edit().putBoolean("float", it).apply() },
            )
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.label_limit), Modifier.weight(1f),
                    color = cs.onSurface, fontSize = 15.sp)
                // count_unit is a format string that receives the current count, so it recomposes
                // whenever num changes.
                Text(stringResource(R.string.count_unit, num), color = cs.primary,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // roundToInt snaps the drag position to whole numbers, so 7.4 gives 7 and 7.6 gives 8.
            // Because of the v != num check, movement within one integer writes nothing. Only a
            // change to a new integer updates the state, the preference, the su file and the
            // global setting.
            PuiSlider(
                value = num.toFloat(),
                valueRange = 1f..20f,
                onValueChange = {
                    val v = it.roundToInt().coerceIn(1, 20)
                    if (v != num) {
                        num = v
                        prefs.edit().putInt("num", v).apply()
                        writeNumViaRoot(v)
                        // This write is wrapped in runCatching for the same permission reason as
                        // in onCreate. The preference and the file have already been written by
                        // then.
                        runCatching { Settings.Global.putInt(resolver, "panorama_unlock_num", v) }
                    }
                },
            )
        }
        Spacer(Modifier.height(12.dp))
        SettingsCard {
            RowItem(
                iconRes = R.drawable.ic_gesture_backward,
                title = stringResource(R.string.sec_gesture),
                desc = stringResource(R.string.sec_gesture_desc),
                checked = gesture,
                onChange = { gesture = it; prefs.edit().putBoolean("gesture", it).apply() },
            )
        }
        Spacer(Modifier.height(12.dp))
        SettingsCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_code_circle), null,
                    Modifier.size(24.dp), tint = cs.primary)
                Spacer(Modifier.width(16.dp))
                Text(stringResource(R.string.sec_status), color = cs.onSurface, fontSize = 16.sp)
            }
            Spacer(Modifier.height(10.dp))
            Text(statusText(), color = cs.onSurfaceVariant, fontSize = 13.sp, lineHeight = 20.sp)
        }
        Spacer(Modifier.height(12.dp))
        SettingsCard {
            Text(stringResource(R.string.hint_reboot), color = cs.onSurfaceVariant, fontSize = 13.sp)
        }
    }
}

@Composable
private fun SettingsCard(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(18.dp)) {
            content()
        }
    }
}

@Composable
private fun RowItem(
    icon: PuiIcon? = null,
    iconRes: Int? = null,
    title: String,
    desc: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // If neither icon nor iconRes is given, no icon is drawn, but the 16dp spacer is still
        // added.
        when {
            // A drawable resource takes precedence over a PuiIcon.
            iconRes != null -> Icon(painterResource(iconRes), null,
                Modifier.size(24.dp), tint = cs.primary)
            icon != null -> PuiIconView(icon, Modifier.size(24.dp), cs.primary)
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets the title and description take the remaining width, which pushes the
        // switch to the trailing edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = cs.onSurface, fontSize = 16.sp)
            Spacer(Modifier.height(3.dp))
            Text(desc, color = cs.onSurfaceVariant, fontSize = 13.sp)
        }
        Spacer(Modifier.width(12.dp))
        // The switch has no state of its own. It shows checked and reports taps through onChange,
        // so the caller must update checked for the switch to move.
        PuiSwitch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun statusText(): String {
    val sb = StringBuilder()
    sb.append(stringResource(R.string.status_device))
        .append("  ${Build.MANUFACTURER} ${Build.MODEL}\n")
    sb.append(stringResource(R.string.status_os))
        .append("  Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n")
    sb.append(stringResource(R.string.status_scope)).append("  ").append(stringResource(R.string.scope_value))
    return sb.toString()
}
