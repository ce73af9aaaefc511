/*
 * Stand-in for the Leyo real-name SDK's result callback.
 */
package com.leyo.authentication.callback;

public interface LeyoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean isFinishRealCheck, int result);
}
