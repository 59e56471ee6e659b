/*
 * Tracks and requests three runtime permissions for one activity kept in static state. The
 * constructor stores the activity, which the static methods then use. requestMissingPermissions
 * refreshes the shared list, collects ungranted names through getMissingPermissions, and asks the
 * system for them on API 23 and above.
 */
package com.valbefen.lyricallyvideomaker.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valbefen.lyricallyvideomaker.R;

import java.util.ArrayList;

public class PermissionHelper {
    private static Activity activity;
    public static ArrayList<PermissionInfo> permissions;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The constructor must have run first, because the static activity is dereferenced here and in
     * refreshPermissionStatus.
     */
    public static void requestMissingPermissions() {

        refreshPermissionStatus();

        String message = "";
        String[] missingPermissions = getMissingPermissions(permissions);

        if (missingPermissions != null && missingPermissions.length > 0) {
            message = activity.getString(R.string.permission_guide);

            for (PermissionInfo permission : permissions) {
                if (!permission.granted) {
                    message += "\n    " + permission.description;
                }
            }

            // On API 23 and above the answer comes back through the activity's permission result
            // callback with request code 7889.
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(getMissingPermissions(permissions), 7889);
            }
        }
    }

    public static void refreshPermissionStatus() {
        // Builds the list only when it is null or empty; later calls reuse it and only re-check
        // each grant.
        if(permissions == null || permissions.size() == 0) {
            permissions = new ArrayList<>();
            permissions.add(new PermissionInfo("android.permission.WRITE_EXTERNAL_STORAGE", activity.getString(R.string.permission_write_ex_storage)));
            permissions.add(new PermissionInfo("android.permission.CAMERA", activity.getString(R.string.permission_Camera)));
            permissions.add(new PermissionInfo("android.permission.READ_PHONE_STATE", activity.getString(R.string.permission_phone_state)));
        }

        for (PermissionInfo permission : permissions) {
            // Below API 23 granted is never set here, so it stays false and every entry counts as
            // missing.
            if (Build.VERSION.SDK_INT >= 23) {
                permission.granted = activity.checkSelfPermission(permission.permissionName) == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * Returns the names whose granted flag is false, in list order; when all are granted the
     * result is an empty array, not null.
     */
    public static String[] getMissingPermissions(ArrayList<PermissionInfo> permissions) {
        ArrayList<String> missingPermissions = new ArrayList<>();

        for (PermissionInfo permissionInfo : permissions) {
            if (!permissionInfo.granted) {
                missingPermissions.add(permissionInfo.permissionName);
            }
        }

        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }

    public static class PermissionInfo {
        public boolean granted;
        public String description;
        public String permissionName;

        public PermissionInfo(String permissionName, String description) {
            this.permissionName = permissionName;
            this.description = description;
        }
    }

}
