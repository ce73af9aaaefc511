/*
 * Replacement for EasyProtector's emulator check, which no registry serves: it decides from the
 * device's build properties.
 */
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    public interface EmulatorCheckCallback {
    }

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.FINGERPRINT.contains("vbox") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.startsWith("sdk")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.HARDWARE.contains("vbox86");
    }
}
