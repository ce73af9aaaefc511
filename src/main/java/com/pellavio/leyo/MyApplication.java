/*
 * Initializes QdSdk with the Application before any activity starts.
 */
package com.pellavio.leyo;

import android.app.Application;

import com.leyo.sdk.QdSdk;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QdSdk.getInstance().init(this);
    }
}
