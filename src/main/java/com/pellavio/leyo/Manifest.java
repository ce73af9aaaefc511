/*
 * Holds the app's custom permission names as string constants.
 */
package com.pellavio.leyo;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST = "com.pellavio.leyo.permission.KW_SDK_BROADCAST";
        public static final String TT_PANGOLIN = "com.pellavio.leyo.openadsdk.permission.TT_PANGOLIN";
    }
}
