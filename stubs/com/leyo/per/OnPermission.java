/*
 * Replacement for the Leyo SDK's permission callback.
 */
package com.leyo.per;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> grantedList, boolean isAll);

    void noPermission(List<String> deniedList, boolean isNeverAsk);
}
