package tech.jalvalor.cracklertbsdk;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int close = 2131230920;
    }

    public static final class id {
        private id() {}

        public static int btnClose = 2131361967;

        public static int webView = 2131362925;
    }

    public static final class layout {
        private layout() {}

        public static int activity_ad = 2131558428;
    }

    public static final class style {
        private style() {}

        public static int Theme_CrackleRTB = 2132017777;
    }
}
