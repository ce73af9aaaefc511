package com.pellavio.leyo.resources;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int icon = 0x7f0600ae;
    }

    public static final class string {
        private string() {}
        public static final int wechat_app_id = 0x7f0c0117;
    }

}
