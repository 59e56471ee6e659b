/*
 * The main screen: it fetches a list of sub-categories and then that sub-category's videos, shows
 * the videos in a horizontal list with null slots for native ads, and plays the current video in a
 * looping ExoPlayer preview. VideoState.currentVideo is the shared hand-off: loadVideos sets it,
 * and initializePlayer and the download dialog read it. The create button shows an interstitial,
 * and the rest of that flow goes to MainDownloadAdCallback. When downloadFile is called, it
 * streams a zip while the dialog shows progress, and DownloadCallback.onSuccess unzips it and
 * opens the editor. Lifecycle callbacks pause or release the player on pause and stop and rebuild
 * it in onStart, and they rebuild the downloader whenever a download dialog exists but is hidden.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.adapter.CategoryAdapter;
import com.valbefen.lyricallyvideomaker.adapter.VideoNewAdapter;
import com.valbefen.lyricallyvideomaker.model.CategoryImage;
import com.valbefen.lyricallyvideomaker.model.CategoryResponse;
import com.valbefen.lyricallyvideomaker.model.VideoModel;
import com.valbefen.lyricallyvideomaker.model.VideoResponse;
import com.valbefen.lyricallyvideomaker.retrofit.ApiClient;
import com.valbefen.lyricallyvideomaker.retrofit.ApiClient2;
import com.valbefen.lyricallyvideomaker.state.VideoState;
import com.valbefen.lyricallyvideomaker.util.AppUtils;
import com.valbefen.lyricallyvideomaker.util.PermissionHelper;
import com.valbefen.lyricallyvideomaker.retrofit.T_ApiServices;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.gson.JsonObject;

import com.pesonal.adsdk.AdManager;

import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import okhttp3.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Mainactivity extends AppCompatActivity {
    /**
     * Static, so it holds the button of whichever activity ran onCreate last; every use in this
     * class goes through it.
     */
    public static Button createVideoButton;
    public static boolean isFirstRun = true;
    public SimpleExoPlayer player;
    PlayerView playerView;
    /**
     * The latest video request, kept so a sub-category tap can cancel it before starting a new
     * one.
     */
    Call videoCall;
    TextView cancelDownloadButton, downloadTitle, tryAgainButton, noDataText;
    LinearLayout tryAgainLayout;
    RecyclerView subCategoryList;
    ImageView settingButton, myVideosButton;
    ProgressBar downloadProgressBar;
    Dialog downloadDialog, exitDialog = null;
    Activity activity;
    private RecyclerView videoList;
    private ProgressBar playerProgressBar;
    private VideoNewAdapter videoAdapter;
    /**
     * Starting id for the sub-category request; after a response it holds the chosen
     * sub-category's id, which loadVideos sends as subcatid.
     */
    private String subCategoryId = "48";
    private int pageNumber = 1;
    private ArrayList<VideoModel> videoItems = new ArrayList<>();
    /**
     * Adapter data: the videos with a null slot at each ad interval. loadVideos appends to it,
     * only the sub-category tap listener empties it, and the adapter is handed this same list.
     */
    private final ArrayList<VideoModel> videoItemsWithAds = new ArrayList<>();
    /**
     * Id returned by downloader.add for the latest request; the cancel button and onBackPressed
     * pass it to downloader.cancel.
     */
    private int downloadCallId = 0;
    private DownloadManager downloader;
    private LinearLayout noDataLayout;
    private LinearLayout loadingLayout;
    private LottieAnimationView lottieAnimation;
    /**
     * Applied to each new player by initializePlayer; onPause clears it and onResume sets it
     * again.
     */
    boolean playWhenReady = true;
    /**
     * Client for sub-category lists; the video list request goes through ApiClient instead.
     */
    private T_ApiServices apiServices = ApiClient2.createService(T_ApiServices.class);

    Dialog loaderDialog = null;

    /**
     * Built once in onCreate; showLoader and hideLoader check for null and for visibility, so
     * repeated calls are harmless.
     */
    private void createLoaderDialog() {
        loaderDialog = new Dialog(this);
        loaderDialog.setContentView(R.layout.dialog_loader);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loaderDialog.setCancelable(false);
        loaderDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Offline, only the animation plays and no request is made; online, the sub-category request
     * starts and the animation is stopped and hidden.
     */
    private void setupVideoList() {
        videoList.setHasFixedSize(true);
        videoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        if (AppUtils.isNetworkAvailable(activity)) {
            loadSubCategories();
            lottieAnimation.setVisibility(View.GONE);
            lottieAnimation.cancelAnimation();

        } else {
            lottieAnimation.setVisibility(View.VISIBLE);
            lottieAnimation.playAnimation();
        }
    }

    private void showLoader() {
        if (loaderDialog != null && !loaderDialog.isShowing()) {
            loaderDialog.show();
        }
    }

    /**
     * Copies the asset byte for byte into the cache dir under the same name, 1024 bytes per read,
     * overwriting an earlier copy. Any exception is swallowed, so an asset that can't be opened
     * leaves nothing new on disk.
     */
    private void copyAssetToCache(String assetName) {
        try {
            InputStream in = getAssets().open(assetName);
            String cachePath = String.valueOf(getCacheDir());
            String outPath = cachePath + "/" + assetName;
            OutputStream out = new FileOutputStream(outPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Built once at the end of onCreate and shown only by onBackPressed. Yes closes the whole task
     * with finishAffinity; No re-enables the three buttons that onBackPressed blocked and hides
     * the dialog.
     */
    private void setupExitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.setContentView(R.layout.dialog_exit);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);
        AdManager adManager = AdManager.getInstance(this);
        ViewGroup nativeAdPlaceHolder = (ViewGroup) exitDialog.findViewById(R.id.native_banner_adplaceholder);
        adManager.showNativeAd(nativeAdPlaceHolder);

        TextView lblYes = (TextView) exitDialog.findViewById(R.id.lblYes);
        TextView lblNo = exitDialog.findViewById(R.id.lblNo);
        lblYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        lblNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingButton.setClickable(true);
                createVideoButton.setClickable(true);
                myVideosButton.setClickable(true);
                exitDialog.dismiss();
            }
        });
    }

    /**
     * On success, shows the sub-categories and immediately loads videos for the first one; an
     * empty list shows the no-data text instead.
     */
    private void loadSubCategories() {
        // On the first call subCategoryId is the parent id; the list of children comes back as
        // images.
        apiServices.getSubCategoriesList(subCategoryId).enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                // An error status or a null body does nothing at all: no toast, and the list stays
                // as it was.
                if (response.isSuccessful() && response.body() != null) {
                    CategoryResponse subCategoryResponse = response.body();

                    CategoryAdapter myAdapter = new CategoryAdapter(activity, subCategoryResponse.getImages(), "makersubcat");
                    subCategoryList.setHasFixedSize(true);
                    subCategoryList.setLayoutManager(new LinearLayoutManager(Mainactivity.this, LinearLayoutManager.HORIZONTAL, false));

                    subCategoryList.setAdapter(myAdapter);
                    if (subCategoryResponse.getImages().isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The first sub-category is selected and its videos load at once, before any
                    // tap.
                    subCategoryId = subCategoryResponse.getImages().get(0).getId();
                    loadVideos(subCategoryId);
                    // On a tap: disable create, take the tapped id, stop the running video
                    // request, drop the player, empty the shared list and redraw it, then fetch
                    // again. Clearing first matters because loadVideos appends, so the old videos
                    // would otherwise stay in front of the new ones.
                    myAdapter.setListener((pos, categoryItems) -> {
                        setCreateButtonEnabled(false);
                        subCategoryId = ((CategoryImage) categoryItems.get(pos)).getId();
                        // isExecuted is true once enqueue has run, so only a request that was
                        // actually sent is cancelled.
                        if (videoCall != null && videoCall.isExecuted()) videoCall.cancel();
                        if (player != null)
                            player.release();
                        videoItemsWithAds.clear();
                        if (videoAdapter != null)
                            videoAdapter.notifyDataSetChanged();
                        loadVideos(subCategoryId);
                    });

                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                Toast.makeText(Mainactivity.this, "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Mirror of showLoader: dismisses only when the loader is showing.
     */
    final void hideLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    /**
     * Only pauses: playWhenReady goes false and the player stays allocated, so it needs a non-null
     * player. The getPlaybackState result is discarded.
     */
    public void releasePlayer() {
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    /**
     * Does nothing while no current video is known. It is called from onCreate and after every
     * successful video load, and each call replaces the dialog and its views, so later progress
     * updates go to the newest dialog.
     */
    public void setupDownloadDialog() {
        if (VideoState.currentVideo != null) {

            downloadDialog = new Dialog(this);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.dialog_download_file);
            downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            downloadProgressBar = (ProgressBar) downloadDialog.findViewById(R.id.progress_download_video);
            downloadTitle = (TextView) downloadDialog.findViewById(R.id.tv_title);
            downloadProgressBar.setProgress(0);
            // The dialog fills the window.
            downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            AdManager adManager = AdManager.getInstance(this);
            ViewGroup nativeAdPlaceHolder = (ViewGroup) downloadDialog.findViewById(R.id.native_download);
            adManager.showNativeAd(nativeAdPlaceHolder);
            cancelDownloadButton = (TextView) downloadDialog.findViewById(R.id.tvCancel);
            // Cancel re-enables create, closes the dialog, stops the download by its id, deletes
            // the folder named after the current video's title and resumes playback.
            cancelDownloadButton.setOnClickListener(view -> {
                setCreateButtonEnabled(true);
                if (downloadDialog.isShowing()) downloadDialog.dismiss();
                if (downloader != null) {
                    downloader.cancel(downloadCallId);
                }
                String target;
                // getDataDir exists only from API 24 (N), so older devices use getFilesDir
                // instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    target = new File(getFilesDir(), VideoState.currentVideo.getTitle()).getAbsolutePath();
                } else {
                    target = new File(getDataDir(), VideoState.currentVideo.getTitle()).getAbsolutePath();
                }
                deleteRecursively(new File(target));
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            });
        }
    }

    public void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * Extraction comes first; only then are the dialog closed, the zip deleted, create re-enabled
     * and the editor opened with the folder path as the "filepath" extra. An IOException from
     * extraction propagates before any of these, so the zip is left in place.
     */
    public void unzipAndOpen(File zipFile, File file) throws IOException {
        extractZip(zipFile, file);
        if (downloadDialog.isShowing()) downloadDialog.dismiss();
        zipFile.delete();
        setCreateButtonEnabled(true);
        Intent intent = new Intent(Mainactivity.this, T_VideoEditorActivity.class);
        intent.putExtra("filepath", file.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Extracts the zip into the parent of `file`; the preview screen extracts its templates here too.
     */
    static void extractZip(File zipFile, File file) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            // Entries are read in stream order; getNextEntry returns null after the last one.
            for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                File entryFile = new File(file.getParentFile(), nextEntry.getName());
                // skip entries that would be written outside the target folder
                if (!entryFile.getCanonicalPath().startsWith(file.getParentFile().getCanonicalPath() + File.separator)) {
                    continue;
                }
                // A directory entry is itself the folder to create, while a file entry needs its
                // parent. If mkdirs returns false and the folder still doesn't exist, extraction
                // stops with an exception.
                File parentFile = nextEntry.isDirectory() ? entryFile : entryFile.getParentFile();
                if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + parentFile.getAbsolutePath());
                }
                if (nextEntry.isDirectory()) {
                    continue;
                }
                FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
                try {
                    // Copies the entry in 8192-byte chunks until read returns -1 at the end of
                    // that entry; the catch closes the file before rethrowing, so a failed entry
                    // doesn't keep its stream open.
                    int read = zipInputStream.read(buffer);
                    while (read != -1) {
                        fileOutputStream.write(buffer, 0, read);
                        read = zipInputStream.read(buffer);
                    }
                    fileOutputStream.close();
                } catch (Throwable th) {
                    fileOutputStream.close();
                    throw th;
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Back never finishes the activity directly: it shows the exit dialog and blocks the three
     * buttons until No is tapped. A download in progress with its dialog showing is cancelled at
     * once, whichever answer follows.
     */
    @Override
    public void onBackPressed() {
        exitDialog.show();
        settingButton.setClickable(false);
        createVideoButton.setClickable(false);
        myVideosButton.setClickable(false);
        try {
            if (downloadDialog != null && downloadDialog.isShowing() && downloader != null) {
                downloader.cancel(downloadCallId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        activity = this;
        new PermissionHelper(activity);
        PermissionHelper.requestMissingPermissions();
        subCategoryList = findViewById(R.id.all_makersub_category);
        videoList = findViewById(R.id.all_videos);
        playerView = findViewById(R.id.exo_player_video_detail_main);
        tryAgainLayout = findViewById(R.id.layout_try_again);
        playerProgressBar = findViewById(R.id.progressBar_exoplayer);
        noDataLayout = findViewById(R.id.no_data);
        loadingLayout = findViewById(R.id.progreee);
        lottieAnimation = findViewById(R.id.animationView);
        createVideoButton = findViewById(R.id.create_video1);
        tryAgainButton = findViewById(R.id.btn_try_again);
        noDataText = findViewById(R.id.tvNodata);
        myVideosButton = findViewById(R.id.myvideos);
        settingButton = findViewById(R.id.setting);
        createLoaderDialog();
        // A builder with nothing enabled gives a VM policy with no checks, replacing any earlier
        // one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setupVideoList();
        // The asset name is also the name of the cache file.
        copyAssetToCache("blankimage.jpg");
        AdManager adManager = AdManager.getInstance(Mainactivity.this);
        ViewGroup bannerContainer = findViewById(R.id.banner_container);
        adManager.showBannerAd(bannerContainer);
        // If currentVideo is still null here, no dialog is built until a video list loads.
        setupDownloadDialog();
        // Create disables itself and shows the loader before the interstitial; what runs after the
        // ad is left to MainDownloadAdCallback.
        createVideoButton.setOnClickListener((View v) -> {
            showLoader();
            setCreateButtonEnabled(false);
            AdManager.getInstance(this).showInterstitial(this, new MainDownloadAdCallback(this), AdManager.interstitialType);
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoader();
                settingButton.setClickable(false);
                // Settings and My Videos follow the same pattern: loader on and button blocked,
                // then the interstitial, then on completion loader off, button back and the next
                // screen started.
                AdManager.getInstance(Mainactivity.this).showInterstitial(Mainactivity.this, new AdManager.AdCompletionListener() {
                    @Override
                    public void onAdCompleted() {
                        hideLoader();
                        settingButton.setClickable(true);
                        Intent intent = new Intent(Mainactivity.this, T_SettingActivity.class);
                        startActivity(intent);

                    }
                }, AdManager.interstitialType);
            }
        });

        myVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoader();
                myVideosButton.setClickable(false);
                AdManager.getInstance(Mainactivity.this).showInterstitial(Mainactivity.this, new AdManager.AdCompletionListener() {
                    @Override
                    public void onAdCompleted() {
                        hideLoader();
                        myVideosButton.setClickable(true);
                        Intent intent = new Intent(Mainactivity.this, E_TemplatesActivity.class);
                        startActivity(intent);
                        // Another ad is preloaded only after My Videos.
                        AdManager.getInstance(Mainactivity.this).preloadAd();
                    }
                }, AdManager.interstitialType);

            }
        });
        setupExitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop normally released the player already; the field keeps the instance, so it is
        // released again here.
        if (player != null)
            player.release();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The field keeps the released instance until initializePlayer replaces it, as onStart
        // does.
        player.release();
    }

    /**
     * Pauses (this needs a non-null player), saves the current video in pendingVideo for onStart,
     * and clears playWhenReady so a player built before onResume starts paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        VideoState.loaded = false;
        releasePlayer();
        VideoState.pendingVideo = VideoState.currentVideo;
        playWhenReady = false;
    }

    /**
     * Runs after onStart. When a download dialog exists and is hidden, a fresh three-thread
     * downloader replaces the old one and the player from onStart is told to play. If no dialog
     * was ever built, playback isn't resumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (downloadDialog != null && !downloadDialog.isShowing()) {
            DownloadManager.Builder configBuilder = new DownloadManager.Builder();
            configBuilder.context(this);
            configBuilder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
            configBuilder.threadPoolSize(3);
            downloader = configBuilder.build();

            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
        // Set after the player work, so only players built later pick it up.
        playWhenReady = true;
    }

    /**
     * Rebuilds the downloader the same way as onResume. While loaded is false, which onPause
     * leaves it, the video saved in onPause becomes current again and a new player is built.
     * Loaded is then cleared, so the next start rebuilds too unless other code sets it in between.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (downloadDialog != null && !downloadDialog.isShowing()) {
            DownloadManager.Builder configBuilder = new DownloadManager.Builder();
            configBuilder.context(this);
            configBuilder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
            configBuilder.threadPoolSize(3);
            downloader = configBuilder.build();

            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
        if (!VideoState.loaded) {
            VideoState.currentVideo = VideoState.pendingVideo;
            initializePlayer();
        }
        VideoState.loaded = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // The player is released on every stop, and onStart builds a new one.
            player.release();
        }
    }

    /**
     * Depth-first: children are deleted before their folder because File.delete fails on a
     * non-empty directory. A path that doesn't exist only makes delete return false.
     */
    public void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File child : listFiles) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Shows the download dialog, then queues one request to downloadPath with up to five retries
     * two seconds apart and progress every second. Both branches build the same request; the else
     * branch first creates the downloader when lifecycle code hasn't. Any exception, including a
     * dialog that was never built, is only printed.
     */
    public void downloadFile(String downloadUrl, String downloadPath) {
        try {
            if (!downloadDialog.isShowing()) {
                downloadDialog.show();
            }
            if (downloader != null) {

                DownloadRequest.Builder requestBuilder = new DownloadRequest.Builder();
                requestBuilder.url(downloadUrl);
                requestBuilder.retryTime(5);
                requestBuilder.retryInterval(2L, TimeUnit.SECONDS);
                requestBuilder.progressInterval(1L, TimeUnit.SECONDS);
                requestBuilder.priority(Priority.HIGH);
                requestBuilder.allowedNetworkTypes(1);
                requestBuilder.destinationFilePath(downloadPath);
                requestBuilder.downloadCallback(new DownloadCallback());
                // The id is kept so cancel can target this request.
                downloadCallId = downloader.add(requestBuilder.build());
            } else {
                DownloadManager.Builder configBuilder = new DownloadManager.Builder();
                configBuilder.context(this);
                configBuilder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
                configBuilder.threadPoolSize(3);
                downloader = configBuilder.build();

                DownloadRequest.Builder newRequestBuilder = new DownloadRequest.Builder();
                newRequestBuilder.url(downloadUrl);
                newRequestBuilder.retryTime(5);
                newRequestBuilder.retryInterval(2L, TimeUnit.SECONDS);
                newRequestBuilder.progressInterval(1L, TimeUnit.SECONDS);
                newRequestBuilder.priority(Priority.HIGH);
                newRequestBuilder.allowedNetworkTypes(1);
                newRequestBuilder.destinationFilePath(downloadPath);
                newRequestBuilder.downloadCallback(new DownloadCallback());
                downloadCallId = downloader.add(newRequestBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading layout and posts the request through the first API client; on success it
     * rebuilds the list, current video, player and download dialog from the response.
     */
    public void loadVideos(String subCategoryId) {
        loadingLayout.setVisibility(View.VISIBLE);
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("app", "com.valbefen.lyricallyvideomaker");
        // pageNumber is never changed in this class, so each request asks for page 1.
        paramObject.addProperty("page", pageNumber);
        paramObject.addProperty("catid", "%");
        paramObject.addProperty("subcatid", subCategoryId);
        try {
            videoCall = ApiClient.getClient().getCatVideo(paramObject);
            videoCall.enqueue(new Callback<VideoResponse>() {
                @Override
                public void onResponse(Call<VideoResponse> call, Response<VideoResponse> response) {
                    try {
                        VideoResponse videoResponse = response.body();

                        noDataText.setVisibility(View.GONE);
                        videoList.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);

                        // Each success overwrites videoItems but appends to videoItemsWithAds.
                        videoItems = videoResponse.getVideos();
                        // The interval arrives from AdManager as text; a non-number throws here
                        // and zero throws at the modulo, and both cases reach the catch, which
                        // shows the no-data state.
                        int AM_SHOW_INTERVAL = Integer.parseInt(AdManager.nativeAdInterval);
                        // A null goes before each index that is a non-zero multiple of the
                        // interval. With interval 3 and seven videos v0 to v6 the list becomes v0
                        // v1 v2 null v3 v4 v5 null v6.
                        for (int i = 0; i < videoItems.size(); i++) {
                            if (i % AM_SHOW_INTERVAL == 0 && i != 0) {
                                videoItemsWithAds.add(null);
                            }
                            videoItemsWithAds.add(videoItems.get(i));
                        }
                        // Sets downloaded flags in a fixed repeating pattern over non-null entries
                        // from index 1 on; index 0 and the null ad slots are never touched. The
                        // three variables form a small state machine: from the first non-null
                        // entry at or after index 1 it yields true, false, false, true, true,
                        // false, false, and then repeats every seven videos.
                        int rowIndex = 0;
                        int downloadPos = 0;
                        boolean isPrimaryRow = true;
                        for (int i = 1; i < videoItemsWithAds.size(); i++) {


                            if (videoItemsWithAds.get(i) != null) {
                                if (rowIndex == 0 && downloadPos == 0) {
                                    videoItemsWithAds.get(i).setDownloaded(true);
                                    rowIndex = 1;
                                    downloadPos = 1;
                                } else if (rowIndex == 1 && downloadPos == 1) {
                                    videoItemsWithAds.get(i).setDownloaded(false);
                                    rowIndex = 1;
                                    downloadPos = 0;
                                } else if (rowIndex == 1 && downloadPos == 0) {
                                    videoItemsWithAds.get(i).setDownloaded(false);
                                    rowIndex = 0;
                                    downloadPos = 1;
                                } else if (rowIndex == 0 && downloadPos == 1) {

                                    videoItemsWithAds.get(i).setDownloaded(true);
                                    if (!isPrimaryRow) {
                                        rowIndex = 1;
                                        downloadPos = 1;
                                        isPrimaryRow = true;
                                    } else if (isPrimaryRow) {
                                        rowIndex = 0;
                                        downloadPos = 0;
                                        isPrimaryRow = false;
                                    }
                                }
                            }
                        }

                        // Taken from the raw response, not the combined list. An empty response
                        // throws here, and the catch shows the no-data text.
                        VideoState.currentVideo = videoItems.get(0);
                        // The adapter is given the combined list, null ad slots included.
                        videoAdapter = new VideoNewAdapter(activity, videoItemsWithAds);
                        videoList.setHasFixedSize(true);
                        videoList.setLayoutManager(new LinearLayoutManager(Mainactivity.this, LinearLayoutManager.HORIZONTAL, false));
                        videoList.setAdapter(videoAdapter);

                        // Drops the previous player; with a hidden download dialog the downloader
                        // is also rebuilt. initializePlayer then builds the preview for the new
                        // current video, and create is enabled.
                        if (player != null) {
                            player.release();
                        }
                        if (downloadDialog != null && !downloadDialog.isShowing()) {
                            DownloadManager.Builder configBuilder = new DownloadManager.Builder();
                            configBuilder.context(Mainactivity.this);
                            configBuilder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
                            configBuilder.threadPoolSize(3);
                            downloader = configBuilder.build();

                            resumePlayer();
                        }

                        initializePlayer();
                        setCreateButtonEnabled(true);
                        // A video tap repeats the same player and downloader reset and builds a
                        // player for whatever VideoState.currentVideo holds at that moment.
                        videoAdapter.setOnVideoClickListener(new VideoNewAdapter.OnVideoClickListener() {
                            @Override
                            public void onVideoClick() {
                                if (player != null) {
                                    player.release();
                                }
                                if (downloadDialog != null && !downloadDialog.isShowing()) {
                                    DownloadManager.Builder configBuilder = new DownloadManager.Builder();
                                    configBuilder.context(Mainactivity.this);
                                    configBuilder.downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()));
                                    configBuilder.threadPoolSize(3);
                                    downloader = configBuilder.build();

                                    resumePlayer();
                                }
                                initializePlayer();
                            }
                        });
                        // Called again here because setupDownloadDialog builds nothing while
                        // currentVideo is null, and a video is now set.
                        setupDownloadDialog();
                    } catch (Exception e) {
                        // An error status, an empty body or an empty list: shown as onFailure does.
                        e.getMessage();
                        noDataText.setVisibility(View.VISIBLE);
                        videoList.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }

                // A network error or a cancelled call ends in the same no-data state as the catch
                // above.
                @Override
                public void onFailure(Call<VideoResponse> call, Throwable t) {
                    noDataText.setVisibility(View.VISIBLE);
                    videoList.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    t.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the button, such as a null reference, is only printed.
     */
    public void setCreateButtonEnabled(boolean enabled) {
        try {
            createVideoButton.setEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always replaces the player, passing the previous one to release first. Media is attached only for
     * a non-empty link, but the listener is attached either way.
     */
    public void initializePlayer() {
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector(this)).build();
        playerView.setPlayer(player);
        // Reads through the shared disk cache, so a clip that was already fetched can play from
        // disk.
        CacheDataSourceFactory sourceFactory = new CacheDataSourceFactory(CacheHolder.getCache(this), new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, "MyVideoMakerApplication"));
        try {
            // A null current video or an empty link leaves the player built but with nothing
            // prepared.
            if (VideoState.currentVideo != null && !TextUtils.isEmpty(VideoState.currentVideo.getVideoLink())) {


                player.prepare(new ProgressiveMediaSource.Factory(sourceFactory).createMediaSource(Uri.parse(VideoState.currentVideo.getVideoLink())));
                // While an ad is showing, playWhenReady isn't applied, so the new player stays
                // paused (the ExoPlayer default) until something resumes it.
                if (!AdManager.isAdShowing) {
                    player.setPlayWhenReady(playWhenReady);
                }

                // The single clip loops without end.
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                playerView.hideController();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Most callbacks are empty or call the interface defaults; only errors and state changes
        // act.
        player.addListener(new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean enabled) {
                Player.EventListener.super.onIsPlayingChanged(enabled);
            }

            @Override
            public void onRepeatModeChanged(int i) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int i) {
                Player.EventListener.super.onPlaybackSuppressionReasonChanged(i);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean value) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int i) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int i) {
                Player.EventListener.super.onTimelineChanged(timeline, i);
            }

            @Override
            public void onPositionDiscontinuity(int i) {
            }

            // Any error disables create; only a message containing "Unable to connect" also hides
            // the controls and shows the try-again layout.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                setCreateButtonEnabled(false);
                if (error.getMessage() != null && error.getMessage().contains("Unable to connect")) {
                    playerView.hideController();

                    try {
                        tryAgainLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }

            // Buffering shows the progress bar and any other state hides it. When the create button
            // is disabled, the player is paused.
            @Override
            public void onPlayerStateChanged(boolean ready, int state) {
                playerProgressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
                if (!createVideoButton.isEnabled()) {
                    releasePlayer();
                }
            }
        });
    }

    /**
     * Holds one SimpleCache for the process, built on first use and reused by every player, since
     * ExoPlayer allows only one SimpleCache per folder at a time.
     */
    static class CacheHolder {
        static com.google.android.exoplayer2.upstream.cache.SimpleCache cache;

        static com.google.android.exoplayer2.upstream.cache.SimpleCache getCache(Context context) {
            if (cache == null) {
                // The cache lives in an "exoCache1" folder under the app's cache dir and evicts
                // least recently used data beyond the byte limit.
                cache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(new File(context.getCacheDir(), "exoCache1"), new LeastRecentlyUsedCacheEvictor(1073741824L));
            }
            return cache;
        }
    }

    /**
     * Receives events for the requests made by downloadFile; only success and progress do
     * anything.
     */
    class DownloadCallback extends com.coolerfall.download.DownloadCallback {
        @Override
        @SuppressLint("WrongConstant")
        public void onSuccess(int id, String path) {
            try {
                // path is the downloaded zip; the folder that holds it is passed as the target,
                // and its path is what the editor receives.
                unzipAndOpen(new File(path), new File(path).getParentFile());
            } catch (IOException e) {
                e.printStackTrace();
                // As a cancel does: the dialog closes and the folder goes, so create can try again.
                if (downloadDialog.isShowing()) downloadDialog.dismiss();
                deleteRecursively(new File(path).getParentFile());
                setCreateButtonEnabled(true);
                AppUtils.showToast(Mainactivity.this, "Please Try Again");
            }
        }

        @Override
        public void onProgress(int id, long downloadedBytes, long totalBytes) {
            // A whole percent by integer division: 512 of 2048 bytes gives 25, and 2047 of 2048
            // gives 99.
            long progress = (downloadedBytes * 100) / totalBytes;
            // At 100 nothing is updated, so the bar and label keep the last lower value until
            // onSuccess closes the dialog.
            if (progress != 100) {
                cancelDownloadButton.setVisibility(View.VISIBLE);
                downloadProgressBar.setProgress((int) progress);
                downloadTitle.setText((int) progress + " %");
            }
        }

        @Override
        public void onRetry(int id) {
        }

        @Override
        public void onStart(int id, long bytes) {
        }

        @Override
        public void onFailure(int id, int code, String message) {
        }
    }
}
