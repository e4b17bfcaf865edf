/*
 * Base of the forum screen tests. Before each test it writes a copy of the sample data to a temp
 * file, starts a ForumServer on it on a port the system picks and points forum module 1 at that
 * port; after each test it stops the server. Helpers start MainActivity, tap card rows, store
 * credentials and read the visible texts of a view tree. Every action needs settle before its
 * results are read, because the loads run on AsyncTaskBase.EXECUTOR and then finish on the main
 * looper.
 */
package com.wellaren.forum.account;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cookie.swirlc.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.AsyncTaskBase;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the forum server stand-in with its sample data, on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
    /**
     * The application object Robolectric made for this test; tests change its config and cache
     * directly.
     */
    protected ApplicationContext app;
    /**
     * The running server: startServer replaces it, and stopServer stops it.
     */
    protected ForumServer server;

    @Before
    public final void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // An empty text means the sample data is served unchanged.
        startServer("", "");
    }

    /** Restarts the server on the sample data with one text replaced. */
    protected final void startServer(String text, String replacement) throws Exception {
        // When a test calls this again, the server started by @Before is stopped first, so only
        // one server runs.
        if (server != null) {
            server.stop();
        }
        Path data = Files.createTempFile("forum", ".txt");
        String sample = new String(Files.readAllBytes(Paths.get("stubs/forum-server/sample-data.txt")), StandardCharsets.UTF_8);
        // String.replace changes every occurrence, so registrationEnabled=1 becomes
        // registrationEnabled=0 everywhere; a text that is not in the sample changes nothing.
        Files.write(data, (text.isEmpty() ? sample : sample.replace(text, replacement)).getBytes(StandardCharsets.UTF_8));
        server = new ForumServer(data);
        // start(0) returns the port actually bound, so module 1's URL always points at the current
        // server.
        app.configManager.config.forumModules.put(1L, "http://127.0.0.1:" + server.start(0));
    }

    @After
    public final void stopServer() {
        server.stop();
    }

    /** Lets the background tasks and then the main thread's work run until neither has any left. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor executor = AsyncTaskBase.EXECUTOR;
        do {
            // The pause first: a task just taken by the worker is counted once the worker runs it.
            do {
                Thread.sleep(5);
            } while (executor.getCompletedTaskCount() < executor.getTaskCount());
            // Running the main looper can queue new background tasks, so the outer loop repeats
            // until both the executor and the looper have no work left.
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.getCompletedTaskCount() < executor.getTaskCount());
    }

    /** Starts MainActivity and lets its first load finish. */
    protected static MainActivity start() throws InterruptedException {
        // Each call builds a new MainActivity, which loads with whatever credentials and config
        // are set at that moment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Taps the row of the account screen's card; returns the intent of the screen it starts, checked to be that screen. */
    protected final Intent openFromRow(int card, String row, Class<?> screen) throws InterruptedException {
        // Starts a fresh main screen, so credentials stored before this call take effect.
        clickRow(start().findViewById(card), row);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected final void storeCredentials(String username, String password) {
        // Module 1 is the one pointed at the test server.
        app.forumCredentials.setUsername(app.forumCache.getModule(1), username);
        app.forumCredentials.setPassword(app.forumCache.getModule(1), password);
    }

    protected final Intent nextStarted() {
        // Each call removes the intent it returns from the application's shadow, so the next call
        // gives the next started intent, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts of the views under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A TextView counts only when it is visible and not empty; a hidden one adds nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            // A ListView gives its adapter items' toString values, including rows scrolled out of
            // view, rather than the texts of its child views.
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                texts.add(((ListView) view).getItemAtPosition(i).toString());
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the card's row that has this label. */
    protected static void clickRow(View card, String label) {
        ViewGroup rows = (ViewGroup) card;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row is found by its row_label child; children without one are passed over.
            TextView rowLabel = (TextView) rows.getChildAt(i).findViewById(R.id.row_label);
            if (rowLabel != null && rowLabel.getText().toString().equals(label)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // The message lists the card's texts, to show which rows were there.
        throw new AssertionError("No row " + label + " in " + texts(card));
    }
}
