/*
 * Stand-in for the Leyo SDK's reward video callback.
 */
package com.leyo.sdk;

public interface RewardVideoCallback {
    void videoLoad();

    void videoStart(String adId, String source);

    void videoClick(String adId, String source);

    void videoComplete(String adId);

    void videoError(String message);
}
