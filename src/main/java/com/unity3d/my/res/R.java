package com.unity3d.my.res;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int logo_android_push = 2131231144;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131951658;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2132148226;
    }

    public static final class bool {
        private bool() {}

        public static int isHardwareAccelerated = 2131034118;
    }
}
