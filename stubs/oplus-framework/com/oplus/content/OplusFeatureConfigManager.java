// Stand-in for the phone vendor framework's feature table, which this machine can't have (see
// README.md): just the members that the module's hooks look up, answering as a stock phone does.
package com.oplus.content;

import java.util.Set;

public class OplusFeatureConfigManager {
    /** The features a stock phone reports; no tablet, panorama or fold hardware among them. */
    private static final Set<String> FEATURES = Set.of(
            "oplus.software.fold_remap_display_disabled",
            "oplus.software.mini_window_switch_to_fullscreen");

    public boolean hasFeature(String name) {
        return FEATURES.contains(name);
    }
}
