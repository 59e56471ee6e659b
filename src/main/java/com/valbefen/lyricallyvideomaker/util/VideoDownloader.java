/*
 * The constructor stores the share settings and starts a thread. download runs on that thread and
 * reports success as a boolean, and a post to the main looper then calls onDownloaded or shows a
 * failure toast. The activity stays referenced until that post runs, and the thread can't be
 * stopped once started.
 */
package com.valbefen.lyricallyvideomaker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a feed video into the saved-videos folder on a worker thread as soon as it is built,
 * under the name URLUtil.guessFileName gives (the file the feed's Download button checks). Then,
 * on the main thread, the pair (send, target) decides: (1,1) shares it through a chooser, (1,2)
 * hands it to WhatsApp, (0,0) only keeps it.
 */
public class VideoDownloader {
    private final Activity activity;
    private final int send;
    private final int target;
    private final String title;

    public VideoDownloader(Activity activity, String url, int send, int target, String title) {
        this.activity = activity;
        this.send = send;
        this.target = target;
        this.title = title;
        File folder = new File(Environment.getExternalStorageDirectory(), "MV Maker V2");
        // guessFileName takes the last path segment of the URL, so a link ending in
        // /clips/song.mp4 saves as song.mp4.
        File file = new File(folder, URLUtil.guessFileName(url, "", "video/*"));
        // Bound to the main looper explicitly, so the result is posted there even when the
        // constructor runs on another thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network and file work, which is why it runs on this thread.
                boolean done = download(url, folder, file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            onDownloaded(file);
                        } else {
                            Toast.makeText(VideoDownloader.this.activity, "Download Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread; a failed download leaves no partial file behind, so the feed's
     * "Already Downloaded" check only sees complete ones.
     */
    private static boolean download(String url, File folder, File file) {
        folder.mkdirs();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx reply returns before the file is opened, so nothing is written.
            if (!response.isSuccessful()) {
                return false;
            }
            // FileOutputStream truncates an existing file of the same name, so a repeat download
            // replaces it.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                // At most 8192 bytes come per read, so a 20,000-byte body needs at least three
                // reads, e.g. 8192, 8192 and 3616.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception lands here, and the file is removed so no partial copy stays.
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    private void onDownloaded(File file) {
        // send 0 only keeps the file, whatever target is.
        if (send == 0) {
            Toast.makeText(activity, "Video saved in MV Maker V2", Toast.LENGTH_SHORT).show();
            return;
        }
        // A content URI under the app's provider authority, which the receiving app reads through
        // the granted permission.
        Uri uri = FileProvider.getUriForFile(activity, "com.valbefen.lyricallyvideomaker.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // target 2 sends straight to the named package; any other target with a nonzero send opens
        // a chooser titled with title.
        if (target == 2) {
            intent.setPackage("com.whatsapp");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The package may be absent on the device, so a toast takes the place of the
                // uncaught exception.
                Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }
}
