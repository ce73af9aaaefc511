/*
 * Replacement for EasyProtector's multi-instance check, which no registry serves: the first copy
 * of the app holds a local server socket under a name, so a second running copy cannot bind it.
 */
package com.lahm.library;

import android.net.LocalServerSocket;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;

public class VirtualApkCheckUtil {
    public interface VirtualCheckCallback {
    }

    private static VirtualApkCheckUtil instance;
    private LocalServerSocket socket;

    public static VirtualApkCheckUtil getSingleInstance() {
        if (instance == null) {
            instance = new VirtualApkCheckUtil();
        }
        return instance;
    }

    /**
     * True only when another running copy holds the name; a socket that cannot be made at all is
     * no second copy.
     */
    public boolean checkByCreateLocalServerSocket(String name, VirtualCheckCallback callback) {
        if (socket != null) {
            return false;
        }
        try {
            socket = new LocalServerSocket(name);
            return false;
        } catch (IOException e) {
            return e.getCause() instanceof ErrnoException
                    && ((ErrnoException) e.getCause()).errno == OsConstants.EADDRINUSE;
        }
    }
}
