/*
 * Opens each list screen the way the app does, either from a row of the main screen's cards or
 * from a search intent. It builds that activity from the intent, lets its loads finish and
 * compares the rows it lists. Each row's text is the item's toString, which in these rows is a
 * title and a second line joined by a newline.
 */
package com.wellaren.forum.account;

import android.app.Activity;
import android.content.Intent;

import com.cookie.swirlc.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForumListActivityTest extends ForumTest {
    private List<String> rows(Intent intent) throws Exception {
        // The screen class comes from the intent itself, so the test builds whichever activity the
        // row chose.
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        settle();
        // Everything under the content frame is read, so the empty view's text appears when no row
        // loaded.
        return texts(activity.findViewById(android.R.id.content));
    }

    /** Opens the list screen from its row on the account screen. */
    private List<String> open(int card, String row, Class<?> screen) throws Exception {
        return rows(openFromRow(card, row, screen));
    }

    @Test
    public void messagesListTheSignedInUsersMessages() throws Exception {
        storeCredentials("alice", "wonderland");
        assertEquals(Arrays.asList("Shed plans\nbob", "Choir concert\ncarol"), open(R.id.card_account, "Messages", ForumMessageActivity.class));
    }

    @Test
    public void conversationsListThoseTheUserTakesPartIn() throws Exception {
        storeCredentials("alice", "wonderland");
        assertEquals(Arrays.asList("Spring fair planning\nalice, bob, carol", "Chess club\nalice, dave"), open(R.id.card_account, "Conversations", ForumConversationActivity.class));
    }

    @Test
    public void peopleListTheMembersWithANewOne() throws Exception {
        // Signed up straight through the cache before the screen opens, so the list must hold five
        // members, with the new one shown as online.
        app.forumCache.signUp(1, "erin", "secret", "erin@example.org");
        List<String> rows = open(R.id.card_forum, "People", ForumPeopleActivity.class);
        assertEquals(5, rows.size());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("alice\noffline", "erin\nonline")));
    }

    @Test
    public void searchListsTheMatchingPostsOrTheEmptyText() throws Exception {
        assertEquals(Arrays.asList("Garden tools for spring\nWhich spade do you use for heavy clay?", "Garden tools for spring\nA border spade works well for clay."),
                rows(search("garden")));
        // No match gives no rows, and the list's empty view shows its text instead.
        assertEquals(Arrays.asList("Nothing to show"), rows(search("zebra")));
    }

    /** The search screen's intent, as a search submitted on the account screen makes it. */
    private static Intent search(String query) {
        // Module 1 is the one ForumTest points at the test server.
        return new Intent(RuntimeEnvironment.getApplication(), ForumSearchActivity.class).putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_SEARCH_QUERY", query);
    }
}
