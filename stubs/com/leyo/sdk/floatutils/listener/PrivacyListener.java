/*
 * Replacement for the Leyo SDK's privacy dialog listener.
 */
package com.leyo.sdk.floatutils.listener;

public interface PrivacyListener {
    void refused();

    void accept();
}
