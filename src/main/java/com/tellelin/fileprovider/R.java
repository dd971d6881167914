package com.tellelin.fileprovider;

public final class R {
    private R() {}

    public static final class xml {
        public static int file_paths = 0x7f120000;

        private xml() {}
    }

    public static final class mipmap {
        public static int app_icon_round = 0x7f0d0001;

        private mipmap() {}
    }
}
