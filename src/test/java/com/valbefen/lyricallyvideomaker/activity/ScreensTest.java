/*
 * Starts the preview, editor, save, saved-videos and settings screens without the home screen,
 * feeding each the extras and files it reads: preview gets the real server answer, editor gets a
 * folder holding the template video, and saveScreen gets a copy of that video in the saved-videos
 * folder. TITLE ties these together, naming the server template, the stub file with the expected
 * bytes and the folder the download creates. Starts that follow background work are awaited
 * through nextStarted, while those a click makes at once are read directly.
 */
package com.valbefen.lyricallyvideomaker.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.ServerTestBase;
import com.valbefen.lyricallyvideomaker.retrofit.ApiClient;
import com.valbefen.lyricallyvideomaker.state.VideoState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/** The preview, editor, save, saved-videos and settings screens, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestBase {
    /**
     * The raw title of the preview's third video, which the home list shows as "Dil Diya". It
     * names both the folder under stubs/data/templates holding the template's video and the folder
     * the app creates under its data dir.
     */
    static final String TITLE = "Dil boo Diya";
    static final Path TEMPLATE_VIDEO = Paths.get("stubs/data/templates", TITLE, "video.mp4");

    static File saved() {
        // Where exports are written and the saved-videos screen reads from; tests also create
        // files here by hand.
        return new File(Environment.getExternalStorageDirectory(), "MV Maker V2");
    }

    /** The preview as Mainactivity's list opens it, on the third video of "Love" from the server. */
    static T_VideoPreviewActivity preview() throws Exception {
        // Fetches the video list synchronously with execute() and passes it as "mdata"; position 2
        // selects the third entry, whose title the first test checks against TITLE.
        JsonObject body = new JsonObject();
        body.addProperty("page", 1);
        body.addProperty("catid", "%");
        body.addProperty("subcatid", "101");
        Intent intent = new Intent().putExtra("position", 2)
                .putExtra("mdata", ApiClient.getClient().getCatVideo(body).execute().body().getVideos());
        return Robolectric.buildActivity(T_VideoPreviewActivity.class, intent).setup().get();
    }

    static Intent nextStarted(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A one-slot array carries the intent out of the lambda; because getNextStartedActivity
        // removes what it returns, the intent is captured in the same call that tests for it.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void previewPlaysVideoAndCreateDownloadsTemplateIntoEditor() throws Exception {
        T_VideoPreviewActivity a = preview();
        // The player may be created only after setup returns, so the test waits for the field
        // before reading it; VideoState.currentVideo then holds the selected video.
        waitFor(() -> a.player != null);
        assertEquals(TITLE, VideoState.currentVideo.getTitle());
        assertEquals(VideoState.currentVideo.getVideoLink(),
                a.playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        a.findViewById(R.id.preview_create).performClick();
        // The first click downloads and unzips the template before starting the editor, so the
        // start is awaited. The extracted video must match the stub byte for byte, the zip must be
        // gone, and the progress text must end at "100 %" with both dialogs closed.
        Intent editor = nextStarted(a);
        File folder = new File(a.getDataDir(), TITLE);
        assertEquals(T_VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), editor.getStringExtra("filepath"));
        assertArrayEquals(Files.readAllBytes(TEMPLATE_VIDEO), Files.readAllBytes(folder.toPath().resolve("video.mp4")));
        assertTrue(new File(folder, "template.json").isFile());
        assertFalse(new File(folder, TITLE + ".zip").exists());
        assertEquals("100 %", a.downloadTitle.getText().toString());
        assertFalse(a.downloadDialog.isShowing() || a.loaderDialog.isShowing());
        // The folder now exists: create opens the editor at once.
        a.findViewById(R.id.preview_create).performClick();
        assertEquals(folder.getAbsolutePath(), shadowOf(a).getNextStartedActivity().getStringExtra("filepath"));
    }

    @Test
    public void createOfflineToastsAndDownloadsNothing() throws Exception {
        // Going offline after the preview is up means only the create click sees it: it toasts,
        // starts nothing, creates no folder and leaves the loader closed.
        T_VideoPreviewActivity a = preview();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.preview_create).performClick();
        assertEquals("Please Connect to Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(a.getDataDir(), TITLE).exists());
        assertFalse(a.loaderDialog.isShowing());
    }

    /** The editor on a template folder whose first .mp4 by name is the template's video. */
    static T_VideoEditorActivity editor() throws Exception {
        // a.mp4 is a copy of the template and b.mp4 a one-byte file; export output matching the
        // template proves a.mp4 was chosen.
        File folder = new File(RuntimeEnvironment.getApplication().getDataDir(), TITLE);
        folder.mkdirs();
        Files.copy(TEMPLATE_VIDEO, folder.toPath().resolve("a.mp4"));
        Files.write(folder.toPath().resolve("b.mp4"), new byte[]{1});
        Intent intent = new Intent().putExtra("filepath", folder.getPath());
        return Robolectric.buildActivity(T_VideoEditorActivity.class, intent).setup().get();
    }

    @Test
    public void exportRendersIntoSavedVideosAndOpensSaveScreen() throws Exception {
        T_VideoEditorActivity a = editor();
        a.findViewById(R.id.editor_export).performClick();
        // The export button stops being clickable as soon as export starts and becomes clickable
        // again only after one more second of looper time, once the save screen has opened.
        assertFalse(a.exportButton.isClickable());
        Intent save = nextStarted(a);
        File out = new File(save.getStringExtra("videourl"));
        assertEquals(T_SaveVideoActivity.class.getName(), save.getComponent().getClassName());
        // The output lands directly in saved() with the template's exact bytes, and the progress
        // bar ends at 100 with the dialog closed.
        assertEquals(saved().getAbsoluteFile(), out.getParentFile());
        assertArrayEquals(Files.readAllBytes(TEMPLATE_VIDEO), Files.readAllBytes(out.toPath()));
        assertEquals(100, a.exportProgressBar.getProgress());
        assertFalse(a.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.exportButton.isClickable());
    }

    @Test
    public void exportThatCannotWriteToastsAndStays() throws Exception {
        T_VideoEditorActivity a = editor();
        saved().getParentFile().mkdirs();
        // A plain file at the saved-videos path keeps the folder from being created, so writing
        // fails; the screen must toast, stay open and close its progress dialog.
        assertTrue(saved().createNewFile()); // a file where the folder should be
        a.findViewById(R.id.editor_export).performClick();
        waitFor(() -> "Export failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.progressDialog.isShowing());
    }

    static Intent tap(RecyclerView list, int position) throws InterruptedException {
        // Clicks a row and waits for the start it causes; the list's context is the hosting
        // activity, whose started intents are read.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted((Activity) list.getContext());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void savedVideosNewestFirstWithAdSlotTapOpensAndDeleteAsks() throws Exception {
        // Each file is made 60 s older than the one before: c.mp4 at 1_000_000_000_000 ms, a.mp4
        // 60 000 ms earlier, then d.mp4 and b.mp4, so newest-first order is c, a, d, b.
        saved().mkdirs();
        String[] newestFirst = {"c.mp4", "a.mp4", "d.mp4", "b.mp4"};
        for (int i = 0; i < 4; i++) {
            File f = new File(saved(), newestFirst[i]);
            assertTrue(f.createNewFile() && f.setLastModified(1_000_000_000_000L - i * 60_000L));
        }
        // Five items are the four videos plus an ad slot at position 3; the tall h2000dp qualifier
        // gives the list room to bind all five rows.
        RecyclerView list = Robolectric.buildActivity(E_TemplatesActivity.class).setup().get().findViewById(R.id.saved_videos);
        assertEquals(5, list.getAdapter().getItemCount());
        assertNotNull(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.native_adplaceholder));
        Intent open = tap(list, 0);
        assertEquals(T_SaveVideoActivity.class.getName(), open.getComponent().getClassName());
        String order = new File(open.getStringExtra("videourl")).getName();
        // Video rows are 0, 1, 2 and 4, skipping the ad; concatenating their file names must spell
        // the newest-first order.
        for (int i : new int[]{1, 2, 4}) {
            order += new File(tap(list, i).getStringExtra("videourl")).getName();
        }
        assertEquals(String.join("", newestFirst), order);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // The negative button cancels, so nothing is removed and the count stays five.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure to Delete?", shadowOf(ask).getTitle().toString());
        // Confirming deletes c.mp4 from disk; after idling the list holds four items and row 0 is
        // now a.mp4.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(new File(saved(), "c.mp4").exists());
        assertEquals("a.mp4", new File(tap(list, 0).getStringExtra("videourl")).getName());
    }

    /** The save screen as the editor opens it, on a video in the saved-videos folder. */
    static T_SaveVideoActivity saveScreen() throws Exception {
        saved().mkdirs();
        // Files.copy returns the target path, which becomes the "videourl" extra the screen reads.
        Path video = Files.copy(TEMPLATE_VIDEO, saved().toPath().resolve("Video_1.mp4"));
        Intent intent = new Intent().putExtra("videourl", video.toString());
        return Robolectric.buildActivity(T_SaveVideoActivity.class, intent).setup().get();
    }

    /** A content URI of the app's provider that resolves to the saved video, with a read grant. */
    static void assertSharesVideo(T_SaveVideoActivity a, Intent intent, Uri uri) throws Exception {
        assertEquals("video/*", intent.getType());
        assertEquals("content", uri.getScheme());
        assertEquals("com.valbefen.lyricallyvideomaker.provider", uri.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying through the app's own resolver checks that the URI maps to the saved file:
        // display name Video_1.mp4 and the template's byte size.
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Video_1.mp4", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(Files.size(TEMPLATE_VIDEO), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void shareButtonsSendVideoToTheirAppAndOpenViewsIt() throws Exception {
        T_SaveVideoActivity a = saveScreen();
        int[] buttons = {R.id.save_facebook, R.id.save_instagram};
        String[] apps = {"com.facebook.katana", "com.instagram.android"};
        // Each share button must start ACTION_SEND limited to its app's package with the video as
        // EXTRA_STREAM; open instead uses ACTION_VIEW with the URI as data.
        for (int i = 0; i < 2; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            assertSharesVideo(a, share, share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        a.findViewById(R.id.save_open).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertSharesVideo(a, view, view.getData());
        assertFalse(a.loaderDialog.isShowing());
    }

    @Test
    public void shareToMissingAppToasts() throws Exception {
        T_SaveVideoActivity a = saveScreen();
        // checkActivities(true) makes a start with no resolving activity fail, as when the target
        // app is absent; each button must then toast, the first with the install_fb string
        // resource and the second with a literal message.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.save_facebook).performClick();
        assertEquals(a.getString(R.string.install_fb), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.save_instagram).performClick();
        assertEquals("Please Install Instagram", ShadowToast.getTextOfLatestToast());
        assertFalse(a.loaderDialog.isShowing());
    }

    @Test
    public void backFromSaveScreenGoesHomeAndFinishes() throws Exception {
        T_SaveVideoActivity a = saveScreen();
        // Back starts the home screen and finishes this one.
        a.onBackPressed();
        assertEquals(Mainactivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(a.loaderDialog.isShowing());
    }

    @Test
    public void settingsOpensTitledAndBackFinishes() {
        T_SettingActivity a = Robolectric.buildActivity(T_SettingActivity.class).setup().get();
        assertEquals("Settings", a.getSupportActionBar().getTitle().toString());
        a.findViewById(R.id.setting_back).performClick();
        assertTrue(a.isFinishing());
    }
}
