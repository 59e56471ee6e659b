/*
 * After the exit ad, the loader is dismissed and the main activity is started. finishAffinity then
 * closes the save screen along with the activities below it in the task that share its affinity.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.content.Intent;

import com.pesonal.adsdk.AdManager;

class SaveVideoExitCallback implements AdManager.AdCompletionListener {
    final T_SaveVideoActivity activity;

    SaveVideoExitCallback(T_SaveVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdCompleted() {
        activity.dismissLoader();
        Intent intent = new Intent(activity, Mainactivity.class);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}
