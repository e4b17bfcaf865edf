/*
 * Checks the profile screen reached from the Profile row: its statistics card, the posts tabs, the
 * unknown-user case, refresh and search. openAlice signs the sample member in through stored
 * credentials and taps the row. It checks that the intent names that user and id, then builds
 * ForumProfileActivity from the intent and waits for its loads with settle.
 */
package com.wellaren.forum.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.cookie.swirlc.R;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class ForumProfileFragmentTest extends ForumTest {
    /**
     * Longer than the card shows: the card is expected to give the first 19 characters plus three
     * dots, "Rowing, chess and l...".
     */
    private static final String INTERESTS = "Rowing, chess and long afternoon walks by the river";

    /** Alice signs in at the account screen and opens her profile from its Profile row. */
    private ForumProfileActivity openAlice() throws Exception {
        storeCredentials("alice", "wonderland");
        Intent intent = openFromRow(R.id.card_account, "Profile", ForumProfileActivity.class);
        assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
        return open(intent);
    }

    private static ForumProfileActivity open(Intent intent) throws Exception {
        ForumProfileActivity activity = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void profileRowShowsTheProfileAndCutsLongValues() throws Exception {
        ForumProfileActivity activity = openAlice();
        List<String> rows = texts(activity.findViewById(R.id.card_profile_stats));
        assertEquals("alice", rows.get(0));
        // Only the last ten texts are compared, as label and value pairs, so the header texts
        // above them don't matter.
        assertEquals(Arrays.asList("Posts", "4", "Following", "2", "Followers", "2", "Location", "Oxford", "Interests", INTERESTS.substring(0, 19) + "..."),
                rows.subList(rows.size() - 10, rows.size()));
        clickRow(activity.findViewById(R.id.card_profile_stats), "Interests");
        // Tapping a shortened row shows the whole value in a toast.
        assertEquals(INTERESTS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startedByAndRepliesTabsListTheUsersPosts() throws Exception {
        ForumProfileActivity activity = openAlice();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager is moved to the last of its three tabs before the pages are read; the count
        // check below expects three child fragments.
        pager.setCurrentItem(2);
        settle();
        // The tabs container is the fragment in the content frame, and its child fragments are the
        // pages.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof ProfilePostsFragment) {
                List<String> rows = texts(page.getView().findViewById(android.R.id.list));
                // Posts pages are told apart by ARG_DISPLAY_MODE: StartedBy lists the threads the
                // user opened, and the other mode lists the user's replies.
                if (page.getArguments().get("ARG_DISPLAY_MODE").toString().equals("StartedBy")) {
                    assertEquals(Arrays.asList("Welcome to the forum\nHello everyone, please introduce yourselves here.",
                            "Chess openings for beginners\nStart with the Italian game and learn why each move is played."), rows);
                } else {
                    assertEquals(Arrays.asList("Garden tools for spring\nA border spade works well for clay.",
                            "Choir practice times\nThursday suits me, see you at the choir."), rows);
                }
            }
        }
        // Three pages in all; without this count, a missing posts page would pass the loop
        // unchecked.
        assertEquals(3, tabs.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void unknownUserShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // Built directly rather than from a row, so only the module and the user name are given,
        // with no user id.
        Intent intent = new Intent().putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_USER_NAME", "nobody");
        ForumProfileActivity activity = open(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_profile_stats).getVisibility());
        // The server's message reaches the user as a toast, while the stats card stays hidden.
        assertEquals("Unknown user.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheProfile() throws Exception {
        ForumProfileActivity activity = openAlice();
        // The card shown now; the refresh must replace it with a new object rather than reuse it.
        Object card = ((it.gmariotti.cardslib.library.view.CardViewNative) activity.findViewById(R.id.card_profile_stats)).getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertNotSame(card, ((it.gmariotti.cardslib.library.view.CardViewNative) activity.findViewById(R.id.card_profile_stats)).getCard());
    }

    @Test
    public void searchFromTheProfileOpensTheSearchScreen() throws Exception {
        ForumProfileActivity activity = openAlice();
        // The search view comes from the activity's options menu, which setup() has already
        // created.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("garden", true);
        Intent intent = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("garden", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }
}
