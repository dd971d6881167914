package com.tellelin.push;

public final class R {
    private R() {}

    public static final class string {
        public static int gcm_defaultSenderId = 0x7f0f0048;
        public static int google_api_key = 0x7f0f004c;
        public static int google_app_id = 0x7f0f004d;
        public static int project_id = 0x7f0f004e;

        private string() {}
    }

    public static final class drawable {
        public static int ic_stat_tellelin = 0x7f080077;

        private drawable() {}
    }

    public static final class color {
        public static int tellelin_push_color = 0x7f06004d;

        private color() {}
    }
}
