/*
 * Tests VideoStatusListActivity, a vertically paged feed built from a list of RemoteVideo and the
 * id of the video to open on. open starts it with those extras and settles the main looper; inView
 * then checks that the page in view holds the single current player, loaded with its clip from the
 * test server, and shows its share and download counts. Later tests drive the player by touch and
 * lifecycle, the share, download and wpDownload buttons, leaving the screen, VideoListAdapter on
 * its own, and MediaPlayer cleanup.
 */
package com.valbefen.lyricallyvideomaker.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pesonal.adsdk.AdManager;
import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.ServerTestBase;
import com.valbefen.lyricallyvideomaker.adapter.VideoListAdapter;
import com.valbefen.lyricallyvideomaker.data.model.RemoteVideo;
import com.valbefen.lyricallyvideomaker.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoStatusListActivityTest extends ServerTestBase {
    /**
     * An instance field, so each test starts from the same three videos even though one test
     * replaces an entry. Paths are relative to the server's files/ folder, and the fifth and sixth
     * arguments show as the share and download counts: video 7 shows 12 and 22.
     */
    final ArrayList<RemoteVideo> videos = new ArrayList<>(Arrays.asList(
            new RemoteVideo(5, "One", "feed/clip1.mp4", "feed/clip1.jpg", 11, 21, 1),
            new RemoteVideo(7, "Two", "feed/clip2.mp4", "feed/clip2.jpg", 12, 22, 2),
            new RemoteVideo(9, "Three", "feed/clip3.mp4", "feed/clip3.jpg", 13, 23, 3)));
    ActivityController<VideoStatusListActivity> c;
    VideoStatusListActivity a;

    /**
     * The id picks the starting page by matching a video's id, so open(7) opens on page 1. Starts
     * made during setup are cleared so tests see only those they cause; calling open again
     * replaces c and a.
     */
    void open(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoStatusListActivity.class);
        c = Robolectric.buildActivity(VideoStatusListActivity.class, i.putExtra("mdata", videos).putExtra("Intent_video_id", id)).setup();
        a = c.get();
        idle(0);
        shadowOf(a).clearNextStartedActivities();
    }

    /**
     * idleFor advances the main looper's simulated clock and runs everything due in that time;
     * idle(0) runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Null for a page that is not laid out, so tests ask only for the current or freshly scrolled
     * page.
     */
    View page(int pos) {
        return a.layoutManager.findViewByPosition(pos);
    }

    /** The page at pos is in view, holds the current player on its video and shows its counts. */
    void inView(int pos, String clip, String shares, String downloads) {
        // A first completely visible position equal to pos means the feed has settled on that page
        // rather than between two.
        assertEquals(pos, a.layoutManager.findFirstCompletelyVisibleItemPosition());
        assertSame(a.player, ((PlayerView) page(pos).findViewById(R.id.player_view)).getPlayer());
        assertEquals(server.baseUrl() + "files/feed/" + clip, a.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(shares, text(page(pos), R.id.share_count));
        assertEquals(downloads, text(page(pos), R.id.download_count));
    }

    void tapPlayer() {
        // Goes through touch dispatch, a down and up 50 ms apart at (50, 50), instead of
        // performClick, then idles 500 ms so handling posted by the touch has run before the state
        // is read.
        View v = page(a.currentPage).findViewById(R.id.player_view);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(500);
    }

    void click(int id) {
        page(a.currentPage).findViewById(id).performClick();
    }

    @Test
    public void opensAtIntentVideoWithPlayerCountsAndHintOncePerProcess() {
        // toastShown is static and survives between tests, so it is reset to let this test see the
        // hint; the second open in the same process must not add another toast.
        AppUtils.toastShown = false;
        open(7);
        inView(1, "clip2.mp4", "12", "22");
        assertEquals("SWIPE UP FOR MORE VIDEOS", text(ShadowToast.getLatestToast().getView(), R.id.text_toast));
        open(9);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void swipeReleasesOldPlayerBindsNextAndEndToastShows() {
        open(7);
        Player old = a.player;
        ((RecyclerView) a.findViewById(R.id.recyclerview)).smoothScrollToPosition(2);
        idle(3000);
        assertEquals(Player.STATE_IDLE, old.getPlaybackState());
        inView(2, "clip3.mp4", "13", "23");
        assertEquals("Videos Ended. Go Back And Scroll Down", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapPausesPlayingAndPlaysPausedAndLifecyclePauses() {
        open(5);
        assertTrue(a.player.getPlayWhenReady());
        tapPlayer();
        assertFalse(a.player.getPlayWhenReady());
        tapPlayer();
        assertTrue(a.player.getPlayWhenReady());
        // Pausing the activity stops playback and resuming starts it again.
        c.pause();
        assertFalse(a.player.getPlayWhenReady());
        c.resume();
        assertTrue(a.player.getPlayWhenReady());
    }

    @Test
    public void shareOpensChooserWithContentUriAndNextTapOnlyClearsIt() throws Exception {
        open(5);
        click(R.id.share);
        // Sharing pauses playback, and the chooser wraps an ACTION_SEND carrying a content URI.
        // The first tap after sharing leaves playback paused; only the second plays again.
        assertFalse(a.player.getPlayWhenReady());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        tapPlayer();
        assertFalse(a.player.getPlayWhenReady());
        tapPlayer();
        assertTrue(a.player.getPlayWhenReady());
    }

    @Test
    public void downloadSavesFileThenSaysAlreadyDownloaded() throws Exception {
        open(7);
        click(R.id.download);
        // The file goes to MV Maker V2 under external storage, named after the clip's file name,
        // with the same bytes as the server's stub; the second click finds it and toasts at once
        // without downloading.
        waitFor(() -> "Video saved in MV Maker V2".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "MV Maker V2/clip2.mp4");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/feed/clip2.mp4")), Files.readAllBytes(saved.toPath()));
        click(R.id.download);
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadToastsAndLeavesNoFile() throws Exception {
        // The first video is replaced with a path the server does not have, so the download fails
        // and no partial file may remain.
        videos.set(0, new RemoteVideo(5, "Gone", "feed/gone.mp4", "feed/gone.jpg", 0, 0, 1));
        open(5);
        click(R.id.download);
        waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MV Maker V2/gone.mp4").exists());
    }

    @Test
    public void whatsappSendsToItsPackageOrToastsWhenMissing() throws Exception {
        open(5);
        click(R.id.wpDownload);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // After checkActivities(true) a start with no resolving activity fails, as when the app is
        // absent, and the screen must toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.wpDownload);
        waitFor(() -> "WhatsApp is not installed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closeAndBackFinishThroughExitAd() {
        open(5);
        // The close view finishes the screen and destroying it leaves the player idle; a back key
        // press, down then up, on a fresh screen finishes it as well.
        a.findViewById(R.id.im_close).performClick();
        assertTrue(a.isFinishing());
        c.destroy();
        assertEquals(Player.STATE_IDLE, a.player.getPlaybackState());
        open(5);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoListTapGoesThroughInterstitialToListenerWithType() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        // A null entry becomes an ad row, so position 2 holds the native ad placeholder; the fixed
        // 900 px height lets all three rows be laid out.
        VideoListAdapter adapter = new VideoListAdapter(host, Arrays.asList(videos.get(0), videos.get(1), null));
        Object[] got = new Object[3];
        adapter.setListener((pos, video, view, type) -> { got[0] = pos; got[1] = video; got[2] = type; });
        rv.setAdapter(adapter);
        host.setContentView(rv, new ViewGroup.LayoutParams(-1, 900));
        idle(0);
        assertNotNull(rv.getChildAt(2).findViewById(R.id.native_adplaceholder));
        View thumb = rv.getChildAt(1).findViewById(R.id.iv_image);
        // The tap reaches the listener with position 1, that row's video and 2 as the last
        // argument, and afterwards the interstitial gate is open with the thumbnail still
        // clickable.
        thumb.performClick();
        assertArrayEquals(new Object[]{1, videos.get(1), 2}, got);
        assertTrue(AdManager.canShowInterstitial && thumb.isClickable());
        // while another ad holds the gate, a tap is dropped and leaves the row usable
        got[0] = null;
        // The static gate is restored before the assertions so a failure here cannot leave it
        // closed for later tests.
        AdManager.canShowInterstitial = false;
        thumb.performClick();
        AdManager.canShowInterstitial = true;
        assertNull(got[0]);
        assertTrue(thumb.isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachPageReleasesTheMediaPlayerThatReadsItsSize() {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // Every MediaPlayer created while the screen opens is collected and given a 1000 ms
        // duration with no preparation delay so it can be prepared; END state for each means
        // release() was called on all of them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        open(7);
        assertFalse(created.isEmpty());
        for (ShadowMediaPlayer player : created) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
