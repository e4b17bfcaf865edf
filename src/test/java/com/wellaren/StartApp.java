/*
 * The server must be up on the port the app config already names before MainActivity starts,
 * because the screen's first load goes there. ForumTest.settle then drains the background tasks,
 * so the screen is read and drawn only after the loads finish. The finally block stops the server
 * even when a step fails.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not part of the test run): starts the forum server stand-in with its sample data on the
 * config's port, launches MainActivity under Robolectric, prints the texts the screen shows and writes
 * target/screenshot.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The port is taken from the first forum module's URL; a URL ending in port 8080 gives
        // 8080, and one with no port gives -1.
        int port = URI.create(app.configManager.config.forumModules.values().iterator().next()).getPort();
        ForumServer server = new ForumServer(Paths.get("stubs/forum-server/sample-data.txt"));
        server.start(port);
        try {
            // setup() runs the activity through create, start and resume, so its loading tasks are
            // already queued when settle runs.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            com.wellaren.forum.account.ForumTest.settle();
            // Advances the main looper's clock by one second, so work posted to run within that
            // time also runs before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            View window = activity.getWindow().getDecorView();
            System.out.println("The screen shows: " + com.wellaren.forum.account.ForumTest.texts(window));
            // The bitmap is sized to the decor view as laid out; NATIVE graphics mode lets draw
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the run must start from the
            // project root, where target exists.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
