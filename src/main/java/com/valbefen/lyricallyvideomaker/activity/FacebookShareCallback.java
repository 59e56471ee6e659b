/*
 * Ad-completion listener for the save screen that shares the saved video into one fixed app. It
 * dismisses the loader, wraps the file at videoPath in a content URI and sends it, along with a
 * share-text line, through an ACTION_SEND intent restricted by setPackage. When that app is not
 * installed, startActivity throws ActivityNotFoundException and a long toast asks the user to
 * install it.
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

class FacebookShareCallback implements AdManager.AdCompletionListener {
    final T_SaveVideoActivity activity;

    FacebookShareCallback(T_SaveVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdCompleted() {
        activity.dismissLoader();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.valbefen.lyricallyvideomaker.provider", new File(activity.videoPath));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share) + activity.getPackageName());
        shareIntent.setPackage("com.facebook.katana");
        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.install_fb, Toast.LENGTH_LONG).show();
        }
    }
}
