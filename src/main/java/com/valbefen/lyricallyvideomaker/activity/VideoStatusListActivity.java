/*
 * Shows remote videos as a swipeable full-screen feed where sharing, downloading and leaving are
 * each gated behind an ad. onCreate reads the serialized list and a target id from the intent,
 * scrolls to the matching index, and attaches a snap helper and a scroll listener. That listener
 * turns the scroll offset into a page index and moves the single shared player to the row on
 * screen. Adapter taps pause playback, show an ad and only then construct a VideoDownloader for
 * the item. The lifecycle methods keep playWhenReady in step with visibility, and each newly bound
 * player copies it.
 */
package com.valbefen.lyricallyvideomaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.T_MyApplication;
import com.valbefen.lyricallyvideomaker.adapter.ShareDownloadAdapter;
import com.valbefen.lyricallyvideomaker.config.AppConfig;
import com.valbefen.lyricallyvideomaker.data.model.RemoteVideo;
import com.valbefen.lyricallyvideomaker.retrofit.ApiClient2;
import com.valbefen.lyricallyvideomaker.retrofit.T_ApiServices;
import com.valbefen.lyricallyvideomaker.util.AppUtils;
import com.valbefen.lyricallyvideomaker.util.PermissionHelper;
import com.valbefen.lyricallyvideomaker.util.PreferenceHelper;
import com.valbefen.lyricallyvideomaker.util.VideoDownloader;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.pesonal.adsdk.AdManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Vertical one-video-per-page feed; the list comes from the launching intent and only the page in
 * view gets a player, rebuilt each time the scroll offset crosses into another page. Of the
 * listener callbacks at the bottom, only onPlayerStateChanged acts.
 */
public class VideoStatusListActivity extends AppCompatActivity implements Player.EventListener {
    /**
     * Replaced in onCreate by the list from the mdata extra; the id scan, setupAdapter and
     * bindPlayer all index into that replacement by adapter position.
     */
    ArrayList<RemoteVideo> videos = new ArrayList<>();
    ShareDownloadAdapter adapter;
    /**
     * Stays 0 when no item matches the requested id, so the feed then opens on the first video.
     */
    int initialPosition;
    /**
     * Starts at -1, which no computed page index can equal, so the first onScrolled call always
     * binds a player.
     */
    int currentPage = -1;
    /**
     * The only live player: bindPlayer overwrites it, releasePlayer releases it, and the lifecycle
     * methods and the tap handler drive its play state.
     */
    SimpleExoPlayer player;
    int videoId;
    TextView shareCountText, downloadCountText;
    T_ApiServices apiService = ApiClient2.createService(T_ApiServices.class);
    private SimpleCache cache;
    /**
     * Both are reassigned on every bindPlayer, with cache taken from the application-wide
     * T_MyApplication.cache.
     */
    private CacheDataSourceFactory cacheDataSourceFactory;
    private ImageView closeButton;
    private Activity activity;
    /**
     * Set by onScrollStateChanged when the list is idle and cannot scroll further down; onScrolled
     * resets it to false.
     */
    boolean endReached = false;
    private RecyclerView recyclerView;
    RelativeLayout progressLayout;
    LinearLayoutManager layoutManager;
    /**
     * Copied into each new player by bindPlayer. onPause and onStop clear it and onResume sets it,
     * so a page bound while the activity is in the background starts paused.
     */
    private boolean playWhenReady = true;
    /**
     * True from a page-change ad request until that ad's completion listener runs; swipes in
     * between still switch players but request no further ads.
     */
    boolean adPending = false;
    /**
     * Set by share and download taps; the next single tap on a non-playing surface only clears it
     * instead of calling setPlayWhenReady(true).
     */
    boolean actionPending = false;
    /**
     * Built by createLoader in onCreate; showLoader and dismissLoader check for null, so calls
     * before then do nothing.
     */
    Dialog loaderDialog = null;

    private void dismissLoader() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated activity_video
     * layout.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerview);
        progressLayout = findViewById(R.id.progressbar_rl);
        closeButton = findViewById(R.id.im_close);
    }

    /**
     * Back and outside touches cannot cancel the loader, so it stays up until dismissLoader runs;
     * a transparent ColorDrawable clears the window background.
     */
    private void createLoader() {
        loaderDialog = new Dialog(this);
        loaderDialog.setContentView(R.layout.dialog_loader);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loaderDialog.setCancelable(false);
        loaderDialog.setCanceledOnTouchOutside(false);
    }

    private void showLoader() {
        if (loaderDialog != null && !loaderDialog.isShowing()) {
            loaderDialog.show();
        }
    }

    /**
     * Removing the listener first means the released player no longer reaches onPlayerStateChanged
     * and the shared progress layout. The field keeps pointing at the released instance until
     * bindPlayer overwrites it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
    }

    /**
     * Every action disables the tapped view for one second to drop rapid repeat taps that would
     * queue extra ads and downloads. Each case sets actionPending and calls setPlayWhenReady(false) before the
     * ad, and starts VideoDownloader only after the ad completes; the integer pairs differ per
     * action (1,1 / 0,0 / 1,2).
     */
    public void setupAdapter() {
        adapter = new ShareDownloadAdapter(activity, videos, new ShareDownloadAdapter.ShareDownloadListener() {
            @Override
            public void onItemAction(int position, RemoteVideo video, View view) {
                view.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 1000);
                // Actions are chosen by the tapped view's id; a view with any other id gets only
                // the one-second lockout.
                switch (view.getId()) {
                    case R.id.share: {
                        actionPending = true;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        AdManager.getInstance(VideoStatusListActivity.this).showAd(VideoStatusListActivity.this, new AdManager.AdCompletionListener() {
                            @Override
                            public void onAdCompleted() {
                                // The URL passed on is mediaBaseUrl joined directly to the item's
                                // relative path, with the title as the last argument.
                                new VideoDownloader(activity, AppConfig.mediaBaseUrl + video.path, 1, 1, video.title);
                            }
                        }, AdManager.ACTION_AD_TYPE);
                        break;
                    }
                    case R.id.download: {
                        actionPending = true;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        // guessFileName takes the last path segment when it looks like a file
                        // name, so a path ending in clip.mp4 gives clip.mp4; that name is then
                        // looked up in the fixed folder under external storage.
                        String fileName = URLUtil.guessFileName(AppConfig.mediaBaseUrl + video.path, "", "video/*");
                        File myFILE = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MV Maker V2/" + fileName);
                        if (myFILE.exists()) {
                            Toast.makeText(activity, "Already Downloaded", Toast.LENGTH_SHORT).show();
                            // This early return skips both the ad and the download, while
                            // actionPending stays true and playback stays paused; the next tap on
                            // the paused player then only clears the flag.
                            return;
                        }
                        AdManager.getInstance(VideoStatusListActivity.this).showAd(VideoStatusListActivity.this, new AdManager.AdCompletionListener() {
                            @Override
                            public void onAdCompleted() {
                                new VideoDownloader(activity, AppConfig.mediaBaseUrl + video.path, 0, 0, video.title);
                            }
                        }, AdManager.ACTION_AD_TYPE);
                        break;
                    }
                    case R.id.wpDownload: {
                        actionPending = true;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        AdManager.getInstance(VideoStatusListActivity.this).showAd(VideoStatusListActivity.this, new AdManager.AdCompletionListener() {
                            @Override
                            public void onAdCompleted() {
                                new VideoDownloader(activity, AppConfig.mediaBaseUrl + video.path, 1, 2, video.title);
                            }
                        }, AdManager.ACTION_AD_TYPE);
                        break;
                    }
                }

            }
        });
        // RecyclerView rejects setHasStableIds once the adapter has observers, so it must come
        // before setAdapter registers one.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requires the row at position to be laid out: findViewByPosition returns null for a detached
     * row, and the findViewById calls below would then throw.
     */
    public void bindPlayer(int position) {
        RemoteVideo video = videos.get(position);

        // Each call builds a fresh player, so the previous one must already be released, as
        // onScrolled does just before calling this.
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(this.activity).build();
        View view = layoutManager.findViewByPosition(position);
        PlayerView playerView = view.findViewById(R.id.player_view);
        final RelativeLayout[] mainLayout = new RelativeLayout[1];
        shareCountText = view.findViewById(R.id.share_count);
        downloadCountText = view.findViewById(R.id.download_count);
        shareCountText.setText(String.valueOf(video.getShareCount()));
        downloadCountText.setText(String.valueOf(video.getDownloadCount()));

        cache = T_MyApplication.cache;

        // Media reads go through the shared cache, and FLAG_IGNORE_CACHE_ON_ERROR makes the data
        // source bypass the cache after a cache error instead of failing playback.
        cacheDataSourceFactory = new CacheDataSourceFactory(cache, new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(Util.getUserAgent(activity, "BubbleTok")), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(AppConfig.mediaBaseUrl + video.getVideoPath()));

        playerView.setPlayer(exoPlayer);
        // Playback begins from the start of the first window and repeats the single item
        // endlessly; whether it plays at once follows the activity's playWhenReady.
        exoPlayer.setPlayWhenReady(playWhenReady);
        exoPlayer.seekTo(0, 0L);
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoPlayer.addListener(this);
        player = exoPlayer;


        // A second, short-lived MediaPlayer opens the same remote file only to choose the resize
        // mode. ExoPlayer playback does not wait for it, and the prepared, error and exception
        // paths each release it.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(activity, Uri.parse(AppConfig.mediaBaseUrl + video.path));
            // The size is known once prepared, off the main thread; the player is then released.
            mp.setOnPreparedListener(prepared -> {
                // Tall videos are zoomed, others keep the fixed-width mode
                if (prepared.getVideoHeight() >= 900) {
                    // Example: a 1080x1920 clip (height 1920) zooms to fill the view, while a
                    // 1280x720 clip (height 720) keeps fixed width.
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                } else {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                }
                prepared.release();
            });
            // Returning true marks the error as handled, so MediaPlayer does not then call an
            // OnCompletionListener.
            mp.setOnErrorListener((failed, what, extra) -> {
                failed.release();
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }

        // The listener and repeat mode are set before loading starts here, so the first buffering
        // state already reaches onPlayerStateChanged.
        exoPlayer.prepare(videoSource, true, false);
        mainLayout[0] = view.findViewById(R.id.mainlayout);
        // Returning true from onTouch consumes every touch on the surface, so the gesture detector
        // alone decides what a touch does.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    super.onFling(e1, e2, velocityX, velocityY);
                    float differenceX = Math.abs(e1.getX() - e2.getX());
                    int actionNum = -1;
                    if (differenceX > 100) {
                        actionNum = ((differenceX >= 1000) ? ((differenceX == 1000) ? 0 : 1) : -1);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    super.onSingleTapUp(e);
                    // Reads the state from the captured exoPlayer but writes through the player
                    // field; both name the same object while this row is the bound one.
                    if (!exoPlayer.getPlayWhenReady()) {
                        if (actionPending)
                            actionPending = false;
                        else
                            player.setPlayWhenReady(true);
                    } else {
                        player.setPlayWhenReady(false);
                    }
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back never finishes at once: the non-cancelable loader covers the screen until the exit
        // ad's completion listener dismisses it and calls finish, and super.onBackPressed is never
        // called.
        showLoader();
        AdManager.getInstance(activity).showAd(activity, new AdManager.AdCompletionListener() {
            @Override
            public void onAdCompleted() {
                dismissLoader();
                finish();
            }
        }, AdManager.EXIT_AD_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video);
        activity = this;
        bindViews();
        new PermissionHelper(activity);
        PermissionHelper.requestMissingPermissions();
        // toastShown is a static flag on AppUtils, so the swipe hint shows once per process, not
        // once per activity launch.
        if (!AppUtils.toastShown) {
            AppUtils.toastShown = true;
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.toast, findViewById(R.id.toast_layout_root));
            TextView text = (TextView) view.findViewById(R.id.text_toast);
            text.setText("SWIPE UP FOR MORE VIDEOS");
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.BOTTOM, 0, 250);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        }
        PreferenceHelper.initPreferences(activity);
        Intent intent = getIntent();

        if (intent != null) {
            // The launching intent must carry mdata as a serialized ArrayList<RemoteVideo>;
            // without it videos is null and the scan below throws.
            videos = (ArrayList<RemoteVideo>) intent.getSerializableExtra("mdata");
            intent.getIntExtra("position", 0);
            videoId = intent.getIntExtra("Intent_video_id", 0);

            // The scan never stops early, so with duplicate ids the last match wins: ids [5, 9, 5]
            // with videoId 5 give initialPosition 2.
            for (int i = 0; i < videos.size(); i++) {
                if (videoId == videos.get(i).getId()) {
                    initialPosition = i;
                }
            }
        }
        // Built before the close button is wired, so both the close button and the back key find a
        // loader to show.
        createLoader();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A LinearLayoutManager is vertical by default, which the vertical offset math in
        // onScrolled relies on.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // Called before setupAdapter attaches the adapter; the position is held as pending and
        // applied at the first layout.
        recyclerView.scrollToPosition(initialPosition);
        // Snapping settles each fling on a whole page, so at rest the offset is a multiple of the
        // page height.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);

                if (!recyclerView.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    Toast.makeText(activity, "Videos Ended. Go Back And Scroll Down", Toast.LENGTH_SHORT).show();
                    endReached = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollY = recyclerView.computeVerticalScrollOffset();
                int pageHeight = recyclerView.getHeight();
                // Integer division floors the ratio. With a 2000 px view, offset 3999 is page 1
                // and 4000 is page 2, so moving down switches players only once the next page
                // fills the view, while moving back up switches at the first pixel.
                int currentPos = scrollY / pageHeight;
                if (currentPos != currentPage) {
                    currentPage = currentPos;
                    releasePlayer();
                    bindPlayer(currentPage);
                    if (!adPending) {
                        adPending = true;
                        AdManager.getInstance(VideoStatusListActivity.this).showAd(VideoStatusListActivity.this, new AdManager.AdCompletionListener() {
                            @Override
                            public void onAdCompleted() {
                                adPending = false;
                            }
                        }, AdManager.ACTION_AD_TYPE);
                    }
                }
                layoutManager.getItemCount();
                layoutManager.findLastVisibleItemPosition();
                if (endReached) {
                    endReached = false;
                }
            }
        });
        // Attached last, after the scroll listener exists; RecyclerView calls onScrolled with zero
        // deltas after a layout that changes the visible range, and that call binds the starting
        // page.
        setupAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        playWhenReady = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts playback even if the user had paused it by tap before leaving.
        playWhenReady = true;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        playWhenReady = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Only buffering and ready act: buffering shows the progress layout, ready hides it, others
     * leave it as is.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            progressLayout.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
}
