package com.bravador.unlock;

public final class R {
    private R() {}

    public static final class array {
        public static int xposed_scope = 0x7f010000;

        private array() {}
    }

    public static final class color {
        public static int launcher_bg_end   = 0x7f030004;
        public static int launcher_bg_start = 0x7f030005;
        public static int pui_bg            = 0x7f030008;
        public static int pui_error           = 0x7f030009;
        public static int pui_on_primary = 0x7f03000a;
        public static int pui_on_primary_container = 0x7f03000b;
        public static int pui_on_surface = 0x7f03000c;
        public static int pui_on_surface_variant = 0x7f03000d;
        public static int pui_outline_variant = 0x7f03000e;
        public static int pui_primary = 0x7f03000f;
        public static int pui_primary_container = 0x7f030010;
        public static int pui_surface = 0x7f030011;
        public static int pui_surface_highest = 0x7f030012;

        private color() {}
    }

    public static final class drawable {
        public static int card_bg              = 0x7f050000;
        public static int ic_code_circle       = 0x7f050007;
        public static int ic_float             = 0x7f050008;
        public static int ic_float_add         = 0x7f050009;
        public static int ic_gesture           = 0x7f05000a;
        public static int ic_gesture_backward  = 0x7f05000b;
        public static int ic_info              = 0x7f05000c;
        public static int ic_launcher_background  = 0x7f05000d;
        public static int ic_launcher_foreground  = 0x7f05000e;
        public static int ic_panorama          = 0x7f05000f;
        public static int pill_bg              = 0x7f05001d;
        public static int seekbar_thumb        = 0x7f05001e;
        public static int seekbar_track        = 0x7f05001f;
        public static int switch_thumb         = 0x7f050020;
        public static int switch_track         = 0x7f050021;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name          = 0x7f0a0001;
        public static int count_unit        = 0x7f0a000b;
        public static int hint_reboot       = 0x7f0a000f;
        public static int label_limit       = 0x7f0a0012;
        public static int scope_value       = 0x7f0a0050;
        public static int sec_float         = 0x7f0a0051;
        public static int sec_float_desc    = 0x7f0a0052;
        public static int sec_gesture       = 0x7f0a0053;
        public static int sec_gesture_desc  = 0x7f0a0054;
        public static int sec_split         = 0x7f0a0055;
        public static int sec_split_desc    = 0x7f0a0056;
        public static int sec_status        = 0x7f0a0057;
        public static int status_device     = 0x7f0a005d;
        public static int status_os         = 0x7f0a005e;
        public static int status_scope      = 0x7f0a005f;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f0b0000;

        private style() {}
    }
}
