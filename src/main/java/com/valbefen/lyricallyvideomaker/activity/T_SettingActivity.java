/*
 * Sets the settings layout and title, and a tap on the back view finishes the activity.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valbefen.lyricallyvideomaker.R;

/**
 * Settings: a titled screen with a back view and no settings, since nothing names any.
 */
public class T_SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting_title);
        findViewById(R.id.setting_back).setOnClickListener(v -> finish());
    }
}
