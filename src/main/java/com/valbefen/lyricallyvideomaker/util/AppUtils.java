/*
 * Static helpers that activities call with their own context; the only state is one process-wide
 * flag.
 */
package com.valbefen.lyricallyvideomaker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtils {
    /**
     * Static, so the feed's swipe hint shows once per process.
     */
    public static boolean toastShown = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        // Gives the same result as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collapses the runs of spaces that the title's removals leave, e.g. "Love  Song" gives
     * "Love Song".
     */
    public static String cleanTitle(String title) {
        // Only spaces count, and the ends are not trimmed: "  Song " gives " Song ".
        return title.replaceAll(" {2,}", " ");
    }

    /**
     * Full screen, before the content view is set.
     */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Opens the video in a viewer through the FileProvider; newTask starts the viewer in a task
     * of its own.
     */
    public static void openSavedVideo(Activity activity, String path, boolean newTask) {
        // The authority must match the provider declared for the app, and getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.valbefen.lyricallyvideomaker.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // Lets the viewer read the content URI without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
}
