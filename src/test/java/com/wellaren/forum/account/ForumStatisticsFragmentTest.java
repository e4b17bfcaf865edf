/*
 * Checks the statistics screen opened from the Statistics row of the forum card. It covers figures
 * shown with grouping separators, the full figure shown in a toast, refresh replacing the card,
 * and the empty view when the server is down.
 */
package com.wellaren.forum.account;

import android.content.Intent;
import android.view.View;

import com.cookie.swirlc.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class ForumStatisticsFragmentTest extends ForumTest {
    private ForumStatisticsActivity open() throws Exception {
        Intent intent = openFromRow(R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void statisticsRowShowsTheFiguresGrouped() throws Exception {
        StringBuilder posts = new StringBuilder();
        // Generates 1,225 extra posts, with ids 10 to 1234, so the total the card shows comes to
        // 1,234 and needs a grouping separator.
        for (int i = 10; i < 1235; i++) {
            posts.append("post | ").append(i).append(" | 2 | 2 | 2024-03-02 08:00 | More about spades\n");
        }
        // Inserts the generated lines ahead of every occurrence of the text "message | 1 |", which
        // itself is kept.
        startServer("message | 1 |", posts + "message | 1 |");
        ForumStatisticsActivity activity = open();
        CardViewNative card = (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
        // Only the first seven texts are compared: the card title, then label and value pairs.
        assertEquals(Arrays.asList("Statistics", "Threads", "4", "Posts", "1,234", "Members", "4"), texts(card).subList(0, 7));
        clickRow(card, "Posts");
        assertEquals("1,234", ShadowToast.getTextOfLatestToast());

        Object shown = card.getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertNotSame(shown, card.getCard());
    }

    @Test
    public void serverDownShowsTheEmptyView() throws Exception {
        // Stopped before the screen opens, so the load fails and the card stays hidden behind the
        // empty view.
        server.stop();
        ForumStatisticsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }
}
