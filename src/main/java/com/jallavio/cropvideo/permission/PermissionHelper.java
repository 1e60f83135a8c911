package com.jallavio.cropvideo.permission;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Suppresses the API-level lint check. checkSelfPermission is only reached behind the SDK_INT
 * guard in needsStoragePermission.
 */
@SuppressLint("NewApi")
public class PermissionHelper {

    /**
     * Single point to modify/get permissions used by the app.
     */
    public static final String[] storagePermissions =
            {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE};

    private Context context;
    private SharedPreferences preferences;

    public PermissionHelper(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Checks whether the storage permission still has to be requested. Runtime permissions
     * only exist from Android 6.0 on.
     *
     * @return true if WRITE_EXTERNAL_STORAGE has not been granted on API 23 or later
     */
    public boolean needsStoragePermission() {
        // The version test runs first, so below API 23 checkSelfPermission is never called and the
        // result is false. Only the write permission is checked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED;
    }
}
