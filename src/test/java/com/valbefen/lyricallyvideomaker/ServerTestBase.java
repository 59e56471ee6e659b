/*
 * A JUnit base class. The server starts once per test class and stops after it, and each test
 * begins by pointing AppConfig at the server and clearing shared static state. waitFor drives the
 * main looper so that callbacks posted there run inside the test.
 */
package com.valbefen.lyricallyvideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.valbefen.lyricallyvideomaker.config.AppConfig;
import com.valbefen.lyricallyvideomaker.state.VideoState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server from stubs/ on a free port, points the app's settings at it and does
 * the host's part that a device does at start: it creates the Picasso provider that the app's
 * manifest declares, which Robolectric does not create by itself.
 */
public abstract class ServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so the URL is read back through
        // server.baseUrl.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        AppConfig.baseUrl = server.baseUrl();
        AppConfig.mediaBaseUrl = server.baseUrl() + "files/";
        // Static fields outlive a test, so each test resets the tap gate and the video state left
        // by the one before.
        AppConfig.clickEnabled = true;
        VideoState.currentVideo = null;
        VideoState.pendingVideo = null;
        VideoState.loaded = false;
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper until the condition holds, for at most 15 s of network work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs the tasks queued on the main looper, such as Retrofit callbacks and
            // runOnUiThread posts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With 20 ms pauses, the 15000 ms limit allows roughly 750 checks before the assertion
            // fails.
            Thread.sleep(20);
        }
    }
}
