/*
 * Replacement for the Leyo SDK's permission helper: it checks each permission, asks the system for
 * the missing ones through a headless fragment that gets the answer, and reports what was granted
 * and what was denied.
 */
package com.leyo.per;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LeyoPermissions {
    private final Activity activity;
    private String[] permissions;

    private LeyoPermissions(Activity activity) {
        this.activity = activity;
    }

    public static LeyoPermissions with(Activity activity) {
        return new LeyoPermissions(activity);
    }

    public LeyoPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermission callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermission(Arrays.asList(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.missing = missing.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "LeyoPermissions").commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private String[] missing;
        private OnPermission callback;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean neverAsk = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    neverAsk |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.noPermission(denied, neverAsk);
            }
        }
    }
}
