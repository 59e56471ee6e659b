/*
 * Stand-in for the video renderer. The app's real renderer is not rebuilt here: this stand-in
 * writes the template's video as the output, byte for byte, and reports its progress, so that the
 * editor's export runs end to end.
 */
package render;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoRenderer {

    public interface ProgressListener {
        /**
         * Percent done, 0 to 100.
         */
        void onProgress(int percent);
    }

    /**
     * Writes templateVideo to output, telling listener the percent copied as it goes. Runs on the
     * caller's thread.
     */
    public static void render(File templateVideo, File output, ProgressListener listener) throws IOException {
        long total = templateVideo.length();
        long written = 0;
        try (InputStream in = new FileInputStream(templateVideo); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                written += read;
                listener.onProgress((int) (written * 100 / total));
            }
        }
        listener.onProgress(100);
    }
}
