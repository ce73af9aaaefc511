/*
 * Stand-in for an outside library's start-up call, whose work nothing in the app shows: it does
 * nothing.
 */
package com.unity.wg;

import android.app.Activity;

public class i {
    public static void r(Activity activity) {
    }
}
