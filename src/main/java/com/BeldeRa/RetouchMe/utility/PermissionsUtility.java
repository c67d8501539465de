package com.BeldeRa.RetouchMe.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. The request codes are the ones MainActivity.onRequestPermissionsResult
 * handles.
 */
public class PermissionsUtility {
    public static final int REQUEST_STORAGE = 101;
    private static PermissionsUtility instance;

    public static synchronized PermissionsUtility getInstance() {
        if (instance == null) {
            instance = new PermissionsUtility();
        }
        return instance;
    }

    /**
     * True when the app may read and save photos. Otherwise the permission is requested and false is
     * returned; the answer arrives in the activity's onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(Activity activity) {
        // From Android 13 photos are read with READ_MEDIA_IMAGES; the old storage permission is
        // never granted there.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE);
        return false;
    }
}
