package com.valbefen.lyricallyvideomaker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    public static SharedPreferences preferences;

    /**
     * Later calls keep the first instance, whatever context they pass.
     */
    public static void initPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("shared_file", Context.MODE_PRIVATE);
        }
    }

}
