/*
 * Drives Mainactivity, the home screen, against the test server from ServerTestBase, covering the
 * sub-category and video lists, title cleanup, offline behaviour, the template download and unzip
 * that open T_VideoEditorActivity, the exit dialog, preview taps and the settings and saved-videos
 * buttons. launch builds and sets up the activity and keeps its controller so tearDown can take it
 * back down, and start adds a wait for the first video answer. The lists bind rows only after
 * layout, so list must be called before row or text can read a position. The static player cache
 * is dropped both before and after each test so no test inherits one.
 */
package com.valbefen.lyricallyvideomaker.activity;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.ServerTestBase;
import com.google.gson.Gson;
import com.valbefen.lyricallyvideomaker.adapter.VideoNewAdapter;
import com.valbefen.lyricallyvideomaker.model.VideoModel;
import com.valbefen.lyricallyvideomaker.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainactivityTest extends ServerTestBase {
    /**
     * Set by launch or by a test that builds the activity itself; tests that only build other
     * hosts leave it null, which tearDown checks for.
     */
    private ActivityController<Mainactivity> controller;

    /** The player's cache is static and would outlive this test's cache dir. */
    @Before
    public void releaseCache() {
        // Runs before each test and again from tearDown, so a cache made while one test ran is
        // never reused by the next; the null check covers a run where no cache was made yet.
        if (Mainactivity.CacheHolder.cache != null) Mainactivity.CacheHolder.cache.release();
        Mainactivity.CacheHolder.cache = null;
    }

    @After
    public void tearDown() {
        // Walks the activity back through pause, stop and destroy in lifecycle order, the reverse
        // of what setup() ran.
        if (controller != null) controller.pause().stop().destroy();
        releaseCache();
    }

    /**
     * The application's ConnectivityManager; tests pass it to shadowOf and set a null active
     * network, which the screens treat as offline.
     */
    private static ConnectivityManager net() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private Mainactivity launch() {
        // setup() takes the activity through create, start and resume, so it is resumed when
        // launch returns with no further lifecycle calls needed.
        controller = Robolectric.buildActivity(Mainactivity.class).setup();
        shadowOf(controller.get()).clearNextStartedActivities(); // the permission request
        return controller.get();
    }

    /** Launches the home screen and waits until the first sub-category's videos are listed. */
    private Mainactivity start() throws Exception {
        Mainactivity a = launch();
        // The video list's adapter is set only once the first sub-category's answer has been
        // handled (offline it stays null), so a non-null adapter marks the end of the first load;
        // waitFor blocks until the condition holds.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.all_videos)).getAdapter() != null);
        return a;
    }

    /** Lays the list out wide enough for every row. */
    private static RecyclerView list(Mainactivity a, int id) {
        RecyclerView r = a.findViewById(id);
        // An exact 20000 by 1000 pixel pass makes even a horizontal list wide enough to bind all
        // of its rows at once; without it findViewHolderForAdapterPosition returns null for rows
        // never laid out.
        r.measure(makeMeasureSpec(20000, EXACTLY), makeMeasureSpec(1000, EXACTLY));
        r.layout(0, 0, 20000, 1000);
        return r;
    }

    private static View row(RecyclerView r, int position) {
        // Precondition: the list was laid out by list; for a position with no bound holder the
        // call returns null and itemView throws.
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        // Trimmed because a displayed title can keep a trailing space, as removeVersionSuffix
        // turning "Song V" into "Song " shows.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static String playing(Mainactivity a) {
        // The URI of the player's current item, compared in tests with server.baseUrl() plus a
        // path under files/videos/.
        return a.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static Intent started(Mainactivity a, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // starts in order and a repeated call never sees the same one twice.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startShowsSubCategoriesVideosAndPlayer() throws Exception {
        // Three sub-categories come back and only the first row shows the selectcategory marker.
        // The nine video items are seven videos plus two ad slots, and the player starts on the
        // first video.
        Mainactivity a = start();
        RecyclerView subs = list(a, R.id.all_makersub_category);
        assertEquals(3, subs.getAdapter().getItemCount());
        String[] names = {"Love", "Sad", "Party"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(subs, i), R.id.cat_title));
            assertEquals(i == 0, row(subs, i).findViewById(R.id.selectcategory).getVisibility() == View.VISIBLE);
        }
        assertEquals(9, list(a, R.id.all_videos).getAdapter().getItemCount());
        assertEquals(server.baseUrl() + "files/videos/love_song.mp4", playing(a));
        assertTrue(a.findViewById(R.id.create_video1).isEnabled());
        // the rows' images need Picasso's provider, which the app's manifest must declare
        assertNotNull(a.getPackageManager().resolveContentProvider("com.valbefen.lyricallyvideomaker.com.squareup.picasso", 0));
    }

    @Test
    public void emptySubCategoryListShowsNoDataAndLeavesCreateDisabled() throws Exception {
        controller = Robolectric.buildActivity(Mainactivity.class);
        // Set after build() but before setup(), so onCreate already asks for this id; setting it
        // after setup would miss the first request.
        ReflectionHelpers.setField(controller.get(), "subCategoryId", "999"); // a category with none
        Mainactivity a = controller.setup().get();
        RecyclerView subs = a.findViewById(R.id.all_makersub_category);
        // An adapter is attached even for an empty answer, so waiting for it still signals the end
        // of the load.
        waitFor(() -> subs.getAdapter() != null);
        assertEquals(0, subs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNodata).getVisibility());
        assertFalse(a.findViewById(R.id.create_video1).isEnabled());
    }

    @Test
    public void emptyVideoAnswerShowsNoData() throws Exception {
        Mainactivity a = start();
        // Called directly on the running screen to replace the loaded list with an empty answer;
        // the checks below require the list and the progress view hidden, not just the no-data
        // text shown.
        a.loadVideos("999");
        waitFor(() -> a.findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.all_videos).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progreee).getVisibility());
    }

    @Test
    public void videoRowWithoutThumbnailShowsPlaceholder() {
        // The adapter is tried on a bare AppCompatActivity so row binding is checked without
        // Mainactivity's network loading.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        ArrayList<VideoModel> videos = new ArrayList<>();
        // JSON with only a title leaves every other model field at its default, so the row has no
        // thumbnail link and the ImageView must get its drawable from a placeholder.
        videos.add(new Gson().fromJson("{\"title\":\"No Thumb\"}", VideoModel.class));
        rv.setAdapter(new VideoNewAdapter(host, videos));
        host.setContentView(rv);
        // Idling the main looper runs the pending layout, which binds row 0 so getChildAt(0)
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Thumb", text(rv.getChildAt(0), R.id.video_name));
        assertNotNull(((ImageView) rv.getChildAt(0).findViewById(R.id.video_thumb)).getDrawable());
    }

    @Test
    public void videoListHasAdSlotAfterEveryThirdVideoAndPremiumBadges() throws Exception {
        RecyclerView videos = list(start(), R.id.all_videos);
        for (int i = 0; i < 9; i++) {
            // View type 0 is the ad slot and 1 a video row: nine items run three videos, an ad,
            // three videos, an ad, one video, so ads sit at 3 and 7. Premium badges are checked
            // only on video rows, at adapter positions 1, 5 and 6.
            boolean ad = i == 3 || i == 7;
            assertEquals("row " + i, ad ? 0 : 1, videos.getAdapter().getItemViewType(i));
            if (!ad) {
                boolean premium = i == 1 || i == 5 || i == 6;
                assertEquals("row " + i, premium ? View.VISIBLE : View.GONE, row(videos, i).findViewById(R.id.premium).getVisibility());
            }
        }
    }

    @Test
    public void videoTitlesShowWithoutDigitsUnderscoresBooOrTrailingV() throws Exception {
        RecyclerView videos = list(start(), R.id.all_videos);
        // Null marks the two ad slots, which have no video_name. The raw titles differ from these,
        // as the folder name "Love_Song_12 v" used for the first video in later tests shows. The
        // checks after the loop pin the helpers: removeVersionSuffix drops the trailing "V" of
        // "Song V" but leaves "Songv" as it is, and cleanTitle collapses runs of spaces into one.
        String[] titles = {"Love Song", "Tum Hi Ho", "Dil Diya", null, "Romantic Status", "Heartbeat", "Forever", null, "Moonlight Love"};
        for (int i = 0; i < 9; i++) {
            if (titles[i] != null) assertEquals(titles[i], text(row(videos, i), R.id.video_name));
        }
        assertEquals("Song ", VideoNewAdapter.removeVersionSuffix("Song V", 1));
        assertEquals("Songv", VideoNewAdapter.removeVersionSuffix("Songv", 1));
        assertEquals("a b c", AppUtils.cleanTitle("a  b   c"));
    }

    @Test
    public void pickingSubCategoryReplacesVideos() throws Exception {
        Mainactivity a = start();
        RecyclerView videos = a.findViewById(R.id.all_videos);
        RecyclerView.Adapter<?> first = videos.getAdapter();
        // Clicking the second sub-category row sends a new request; the adapter object is replaced
        // rather than updated, so the wait compares identity with the first one.
        row(list(a, R.id.all_makersub_category), 1).performClick();
        waitFor(() -> videos.getAdapter() != first);
        // The new adapter's rows are unbound until the list is laid out again.
        list(a, R.id.all_videos);
        assertEquals(3, videos.getAdapter().getItemCount());
        String[] titles = {"Sad Piano", "Broken Heart", "Rainy Night"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], text(row(videos, i), R.id.video_name));
        // The player follows the list, switching to the first video of the new sub-category, and
        // the selection marker moves from row 0 to row 1.
        assertEquals(server.baseUrl() + "files/videos/sad_piano.mp4", playing(a));
        RecyclerView subs = list(a, R.id.all_makersub_category);
        assertEquals(View.GONE, row(subs, 0).findViewById(R.id.selectcategory).getVisibility());
        assertEquals(View.VISIBLE, row(subs, 1).findViewById(R.id.selectcategory).getVisibility());
    }

    @Test
    public void offlineStartShowsAnimationAndLoadsNothing() throws Exception {
        // The network is removed before launch, so the screen starts offline. The sleep gives
        // anything started during launch time to post back before idle drains the looper, so the
        // null adapters below are not just a request still in flight.
        shadowOf(net()).setActiveNetworkInfo(null);
        Mainactivity a = launch();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        LottieAnimationView animation = a.findViewById(R.id.animationView);
        assertEquals(View.VISIBLE, animation.getVisibility());
        // The composition must be loaded before isAnimating can report true.
        waitFor(() -> animation.getComposition() != null);
        animation.onVisibilityAggregated(true); // the host shows the window (Robolectric's stays GONE)
        assertTrue(animation.isAnimating());
        assertNull(((RecyclerView) a.findViewById(R.id.all_makersub_category)).getAdapter());
        assertNull(((RecyclerView) a.findViewById(R.id.all_videos)).getAdapter());
    }

    @Test
    public void createOfflineShowsToast() throws Exception {
        Mainactivity a = start();
        // Connectivity is dropped after the lists have loaded, so only the create click sees the
        // offline state; it must toast, start nothing and create no template folder.
        shadowOf(net()).setActiveNetworkInfo(null);
        a.findViewById(R.id.create_video1).performClick();
        assertEquals("Please Connect to Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(a.getDataDir(), "Love_Song_12 v").exists());
    }

    @Test
    public void createDownloadsTemplateOpensEditorAndCancelRemovesFolder() throws Exception {
        Mainactivity a = start();
        View create = a.findViewById(R.id.create_video1);
        // The template folder is named after the raw title of the first video, and the download is
        // written as a zip of the same name inside it.
        File folder = new File(a.getDataDir(), "Love_Song_12 v");
        File zip = new File(folder, "Love_Song_12 v.zip");
        create.performClick();
        assertTrue(a.downloadDialog.isShowing());
        // Polls every 10 ms, for at most 15 seconds, until the zip file appears, so the cancel
        // below lands while the download is under way.
        for (long end = System.currentTimeMillis() + 15000; !zip.exists(); Thread.sleep(10)) {
            assertTrue("no download", System.currentTimeMillis() < end);
        }
        // Cancel must close the dialog, delete the partly written folder and start no editor; the
        // 500 ms sleep and the idle let the cancellation's work and its posted UI updates finish
        // first.
        a.cancelDownloadButton.performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.downloadDialog.isShowing());
        assertFalse(folder.exists());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The create button stays enabled after a cancel, so a second try downloads again from
        // scratch.
        assertTrue(create.isEnabled());
        create.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // This time the download finishes and is unzipped: the editor gets the folder path,
        // template.json and video.mp4 are extracted, and the zip itself is deleted.
        assertEquals(folder.getPath(), started(a, T_VideoEditorActivity.class).getStringExtra("filepath"));
        assertTrue(new File(folder, "template.json").isFile() && new File(folder, "video.mp4").isFile());
        assertFalse(zip.exists());
        assertFalse(a.downloadDialog.isShowing());

        // With the folder already present, a third click opens the editor synchronously, with no
        // wait and no download dialog.
        create.performClick();
        assertEquals(folder.getPath(), started(a, T_VideoEditorActivity.class).getStringExtra("filepath"));
        assertFalse(a.downloadDialog.isShowing());
    }

    @Test
    public void unzipSkipsEntriesThatWouldLandOutsideTheFolder() throws Exception {
        Mainactivity a = start();
        File dir = a.getDataDir();
        File folder = new File(dir, "T");
        File zip = new File(folder, "T.zip");
        folder.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"../evil", "../" + dir.getName() + "x/evil", "T/ok"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        // Called directly on the started screen, so extraction is tested without any download.
        a.unzipAndOpen(zip, folder);
        assertTrue(new File(folder, "ok").isFile());
        assertFalse(new File(dir.getParentFile(), "evil").exists());
        assertFalse(new File(dir.getParentFile(), dir.getName() + "x").exists());
        assertFalse(zip.exists());
        assertEquals(folder.getPath(), started(a, T_VideoEditorActivity.class).getStringExtra("filepath"));
    }

    @Test
    public void backShowsExitDialogNoResumesYesFinishes() throws Exception {
        // While the exit dialog shows, the settings, create and my-videos buttons are made
        // unclickable; No hides the dialog and restores them without finishing.
        Mainactivity a = start();
        View[] buttons = {a.findViewById(R.id.setting), a.findViewById(R.id.create_video1), a.findViewById(R.id.myvideos)};
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        for (View b : buttons) assertFalse(b.isClickable());
        exit.findViewById(R.id.lblNo).performClick();
        assertFalse(exit.isShowing());
        for (View b : buttons) assertTrue(b.isClickable());
        assertFalse(a.isFinishing());
        // The second back press shows the same Dialog instance again, since Yes is clicked on the
        // object fetched earlier.
        a.onBackPressed();
        exit.findViewById(R.id.lblYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoTapOpensPreviewIgnoresTapsWithinDelayAndPremiumSkipsLoader() throws Exception {
        Mainactivity a = start();
        RecyclerView videos = list(a, R.id.all_videos);
        View premium = row(videos, 1).findViewById(R.id.video_thumb);
        View plain = row(videos, 0).findViewById(R.id.video_thumb);
        premium.performClick();
        Intent preview = started(a, T_VideoPreviewActivity.class);
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(9, ((List<?>) preview.getSerializableExtra("mdata")).size());
        assertEquals(server.baseUrl() + "files/videos/tum_hi_ho.mp4", playing(a));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Taps on a plain row are dropped within a delay after the accepted premium tap: the
        // immediate tap and one 1400 ms later start nothing, while a tap at 1500 ms opens the
        // preview for position 0 and, unlike the premium row, first shows a dialog. idleFor moves
        // the simulated clock.
        plain.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        plain.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        plain.performClick();
        assertEquals(0, started(a, T_VideoPreviewActivity.class).getIntExtra("position", -1));
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void settingsAndMyVideosOpenTheirScreens() throws Exception {
        Mainactivity a = start();
        a.findViewById(R.id.setting).performClick();
        started(a, T_SettingActivity.class);
        a.findViewById(R.id.myvideos).performClick();
        started(a, E_TemplatesActivity.class);
    }
}
