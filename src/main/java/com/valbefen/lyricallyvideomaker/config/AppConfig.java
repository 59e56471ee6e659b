package com.valbefen.lyricallyvideomaker.config;

/**
 * App-wide settings. The two base URLs point at this machine, where the stand-in server from
 * stubs/ answers; tests set them to that server's port.
 */
public class AppConfig {
    /**
     * Shared tap gate: a video tap clears it and ClickDelayRunnable sets it again.
     */
    public static boolean clickEnabled = true;
    /**
     * Base URL of the sub-category and video API.
     */
    public static String baseUrl = "http://127.0.0.1:8080/";
    /**
     * Base URL that the status feed's relative media paths are appended to.
     */
    public static String mediaBaseUrl = "http://127.0.0.1:8080/files/";
}
