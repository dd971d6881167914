package com.tellelin.app;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f0f0023;

        private string() {}
    }

    public static final class mipmap {
        public static int app_icon = 0x7f0d0000;

        private mipmap() {}
    }
}
