/*
 * Checks the main screen's account and forum cards against the sample forum server. It covers
 * which rows a guest or a signed-in member sees, how sign-in, sign-up and sign-out change them,
 * and which rows and menu items the server's registration and search switches hide. Each test
 * starts MainActivity through ForumTest.start and acts through taps on rows, menu items or dialog
 * buttons. It then lets settle finish the loads and compares the card texts. The submit helper
 * plays a form in its own activity and hands that activity's result back to the main screen by
 * hand.
 */
package com.wellaren.forum.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.TextView;

import com.cookie.swirlc.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.manager.ForumCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumAccountFragmentTest extends ForumTest {
    /**
     * The account card's texts for the signed-in sample member: the user name first, then the rows
     * open to members.
     */
    private static final List<String> ALICE = Arrays.asList("alice", "Messages", "Conversations", "Profile", "Settings", "Sign out");
    /**
     * The guest card: a title row plus the two ways in. The lists are compared whole, so an extra
     * or reordered row fails.
     */
    private static final List<String> GUEST = Arrays.asList("Account", "Sign in", "Sign up");

    private static List<String> account(Activity activity) {
        return texts(activity.findViewById(R.id.card_account));
    }

    private static ForumAccountFragment fragment(MainActivity activity) {
        // The account screen is the fragment placed in the content frame.
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startShowsTheAccountAndForumCards() throws Exception {
        MainActivity activity = start();
        assertEquals(GUEST, account(activity));
        // With the sample's search switch on, guests see People too; see
        // searchAndPeopleHiddenFromGuestsWhenSearchIsOff.
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void storedCredentialsSignInAtLoad() throws Exception {
        // Stored before start, so the very first load signs in with them.
        storeCredentials("alice", "wonderland");
        assertEquals(ALICE, account(start()));
    }

    @Test
    public void refreshReloadsTheCards() throws Exception {
        MainActivity activity = start();
        // Stored after the first load, so only the refresh below can bring in the signed-in rows
        // that the assert expects.
        storeCredentials("alice", "wonderland");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(ALICE, account(activity));
    }

    @Test
    public void searchOpensTheSearchScreen() throws Exception {
        ForumAccountFragment fragment = fragment(start());
        assertTrue(fragment.searchItem.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(fragment.searchItem.getIcon()).getCreatedFromResId());
        ((SearchView) fragment.searchItem.getActionView()).setQuery("chess", true);
        Intent intent = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("chess", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    /** Fills the form that the row opens for the request code, and submits it; returns the form's screen. */
    private Activity submit(MainActivity activity, String row, int requestCode, Class<?> form, String... fields) throws Exception {
        clickRow(activity.findViewById(R.id.card_account), row);
        // The row starts its form for a result, and the request code tells which form it is: 3 for
        // sign-in and 7 for sign-up in these tests.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(form.getName(), started.intent.getComponent().getClassName());
        // Robolectric records a started activity without running it, so the form is built here
        // from the recorded intent.
        Activity screen = (Activity) Robolectric.buildActivity(form.asSubclass(Activity.class), started.intent).setup().get();
        // Values fill the fields in this order: two values set the user name and password, and a
        // third also sets the e-mail.
        int[] ids = {R.id.username, R.id.password, R.id.email};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        }
        screen.findViewById(R.id.submit).performClick();
        settle();
        // A form that finishes was accepted; a form left open shows the server's message and sends
        // nothing back.
        if (screen.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // Delivers RESULT_OK to the main screen by hand, and settle then lets the cards reload
            // with the new session.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            settle();
        }
        return screen;
    }

    @Test
    public void signInChecksThePasswordAndSignsIn() throws Exception {
        MainActivity activity = start();
        // A wrong password keeps the form open with the server's message; a second submit with the
        // right one then finishes it.
        Activity form = submit(activity, "Sign in", 3, ForumSignInActivity.class, "alice", "wrong");
        assertFalse(form.isFinishing());
        assertEquals("Wrong user name or password.", ((TextView) form.findViewById(R.id.message)).getText().toString());
        assertTrue(submit(activity, "Sign in", 3, ForumSignInActivity.class, "alice", "wonderland").isFinishing());
        assertEquals(ALICE, account(activity));
        // A successful sign-in also stores the user name for module 1.
        assertEquals("alice", app.forumCredentials.getUsername(app.forumCache.getModule(1)));
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() throws Exception {
        MainActivity activity = start();
        Activity form = submit(activity, "Sign up", 7, ForumSignUpActivity.class, "alice", "secret", "erin@example.org");
        // A taken name keeps the form open with the message; a new name then finishes it, and the
        // card is headed with that name.
        assertEquals("The user name alice is taken.", ((TextView) form.findViewById(R.id.message)).getText().toString());
        assertTrue(submit(activity, "Sign up", 7, ForumSignUpActivity.class, "erin", "secret", "erin@example.org").isFinishing());
        assertEquals("erin", account(activity).get(0));
    }

    @Test
    public void signOutAsksThenSignsOutForGood() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity activity = start();
        clickRow(activity.findViewById(R.id.card_account), "Sign out");
        // The negative button cancels the sign-out, so the member rows stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(ALICE, account(activity));

        clickRow(activity.findViewById(R.id.card_account), "Sign out");
        // Confirming clears the stored user name, as asserted below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(GUEST, account(activity));
        assertNull(app.forumCredentials.getUsername(app.forumCache.getModule(1)));
        // A fresh ForumCache built from the config makes the last start load from scratch, so its
        // guest rows come from what was stored, not from the old cache.
        app.forumCache = new ForumCache(app.configManager.config);
        assertEquals(GUEST, account(start()));
    }

    @Test
    public void signUpRowOnlyWhenRegistrationIsOn() throws Exception {
        // Rewrites the server's sample data so the switch reads 0; the card must then drop the
        // Sign up row.
        startServer("registrationEnabled=1", "registrationEnabled=0");
        assertEquals(Arrays.asList("Account", "Sign in"), account(start()));
    }

    @Test
    public void searchAndPeopleHiddenFromGuestsWhenSearchIsOff() throws Exception {
        // With search off, guests lose both the search menu item and the People row.
        startServer("searchEnabled=1", "searchEnabled=0");
        MainActivity activity = start();
        assertFalse(fragment(activity).searchItem.isVisible());
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void darkLayoutsOnlyForDark() throws Exception {
        // Set before start; the DARK value must give row labels the dark theme's title colour.
        app.configManager.config.PrimaryBgColor = "DARK";
        TextView label = (TextView) start().findViewById(R.id.row_label);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), label.getCurrentTextColor());
    }
}
