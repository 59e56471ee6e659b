/*
 * Lists the saved videos on create and hands the paths to SavedVideosAdapter in a vertical list,
 * where a null entry marks an ad row.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pesonal.adsdk.AdManager;
import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.adapter.SavedVideosAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * "My videos": the files of the saved-videos folder, newest first, with an ad slot (null) before
 * every nativeAdInterval-th file after the first, as Mainactivity places them among its videos.
 */
public class E_TemplatesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_saved_videos);
        ArrayList<String> paths = new ArrayList<>();
        // Only plain files are kept. listFiles returns null when the folder is missing or
        // unreadable, and the list then stays empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), "MV Maker V2").listFiles(File::isFile);
        if (files != null) {
            // Long.compare with the arguments swapped sorts newest first, without the overflow
            // that a subtraction could hit.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            int interval = Integer.parseInt(AdManager.nativeAdInterval);
            for (int i = 0; i < files.length; i++) {
                // With an interval of 3 and seven files the list is f0 f1 f2 null f3 f4 f5 null
                // f6; index 0 never gets an ad before it.
                if (i % interval == 0 && i != 0) {
                    paths.add(null);
                }
                paths.add(files[i].getAbsolutePath());
            }
        }
        RecyclerView savedVideos = findViewById(R.id.saved_videos);
        savedVideos.setLayoutManager(new LinearLayoutManager(this));
        savedVideos.setAdapter(new SavedVideosAdapter(this, paths));
    }
}
