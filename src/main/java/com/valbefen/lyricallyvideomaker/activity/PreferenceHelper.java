/*
 * Holds the context's default SharedPreferences in a public field; the constructor is its only
 * other member.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    public SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences.edit();
    }

}
