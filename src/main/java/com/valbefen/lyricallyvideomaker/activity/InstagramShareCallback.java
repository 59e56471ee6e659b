/*
 * Works like the save screen's other share listener but targets a different package. After the ad,
 * the loader is dismissed and the video at videoPath is sent as a content URI through a
 * package-restricted ACTION_SEND intent.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valbefen.lyricallyvideomaker.R;
import com.pesonal.adsdk.AdManager;

import java.io.File;

class InstagramShareCallback implements AdManager.AdCompletionListener {
    final T_SaveVideoActivity activity;

    InstagramShareCallback(T_SaveVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdCompleted() {
        activity.dismissLoader();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.valbefen.lyricallyvideomaker.provider",
                new File(activity.videoPath));
        // The read-URI grant is what lets the receiving app open the content URI handed over in
        // EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The text is the share string immediately followed by the package name, with no separator
        // added here.
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share) +
                activity.getPackageName());
        shareIntent.setPackage("com.instagram.android");
        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Please Install Instagram", Toast.LENGTH_LONG).show();
        }
    }
}
