// The host's part of the README's start command: Robolectric stands in for the device. It starts
// the stand-in server on the port that AppConfig names (8080), launches Mainactivity as Android
// does, prints what the home screen shows and writes a screenshot to target/home-screen.png.
// Run with: mvn -q test -Dtest=HomeScreenLauncher
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.valbefen.lyricallyvideomaker.R;
import com.valbefen.lyricallyvideomaker.activity.Mainactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class HomeScreenLauncher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8080);
        try {
            // The host's part: a device creates the Picasso provider that the app's manifest
            // declares at start; Robolectric does not, so the launcher creates it.
            Robolectric.setupContentProvider(PicassoProvider.class);
            Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
            RecyclerView subCategories = activity.findViewById(R.id.all_makersub_category);
            RecyclerView videos = activity.findViewById(R.id.all_videos);
            // On a device the main looper runs by itself, but under Robolectric's paused looper
            // posted work runs only when the looper is idled. So this loop idles it every 20 ms,
            // at most 500 times (about 10 s), until the video list has an adapter and rows.
            for (int i = 0; i < 500 && (videos.getAdapter() == null || videos.getChildCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < subCategories.getChildCount(); i++) {
                View row = subCategories.getChildAt(i);
                boolean selected = row.findViewById(R.id.selectcategory).getVisibility() == View.VISIBLE;
                System.out.println("sub-category: " + text(row, R.id.cat_title) + (selected ? " (selected)" : ""));
            }
            for (int i = 0; i < videos.getChildCount(); i++) {
                View row = videos.getChildAt(i);
                TextView premium = row.findViewById(R.id.premium);
                System.out.println("video row: " + (premium == null ? "(ad slot)"
                        : text(row, R.id.video_name) + (premium.getVisibility() == View.VISIBLE ? " [premium]" : "")));
            }
            System.out.println("create button enabled: " + Mainactivity.createVideoButton.isEnabled());
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/home-screen.png");
        } finally {
            server.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
