package com.brabetra.bbz;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon;

        private drawable() {
        }

        static {
            icon = 0x7f0700ca;
        }
    }

    public static final class string {
        public static int app_name;
        public static int dcloud_permission_read_phone_state_message;
        public static int dcloud_permission_write_external_storage_message;
        public static int dcloud_privacy_prompt_accept_button_text;
        public static int dcloud_privacy_prompt_message;
        public static int dcloud_privacy_prompt_refuse_button_text;
        public static int dcloud_privacy_prompt_title;

        private string() {
        }

        static {
            app_name = 0x7f11001b;
            dcloud_permission_read_phone_state_message = 0x7f1100f1;
            dcloud_permission_write_external_storage_message = 0x7f1100f2;
            dcloud_privacy_prompt_accept_button_text = 0x7f110104;
            dcloud_privacy_prompt_message = 0x7f110106;
            dcloud_privacy_prompt_refuse_button_text = 0x7f110107;
            dcloud_privacy_prompt_title = 0x7f110108;
        }
    }

    public static final class style {
        public static int DCloudActivityTheme;
        public static int DCloudTranslucentTheme;

        private style() {
        }

        static {
            DCloudActivityTheme = 0x7f1200ee;
            DCloudTranslucentTheme = 0x7f1200f1;
        }
    }
}
