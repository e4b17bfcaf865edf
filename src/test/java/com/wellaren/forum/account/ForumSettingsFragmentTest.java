/*
 * Checks that the signature setting opened from the Settings row is kept per forum module, each
 * under its own preference key. The key is FORUM_SETTINGS_SIGNATURE_ plus the module id. The
 * signature helper builds ForumSettingsActivity for one module and records its fragment in a field
 * for the list and dialog steps that follow.
 */
package com.wellaren.forum.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.cookie.swirlc.R;
import com.wellaren.activity.forum.ForumSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ForumSettingsFragmentTest extends ForumTest {
    /**
     * Set by signature(), so that helper must run before the fragment is used.
     */
    private ForumSettingsFragment fragment;

    private EditTextPreference signature(Intent intent, long moduleId) {
        ForumSettingsActivity activity = Robolectric.buildActivity(ForumSettingsActivity.class, intent.putExtra("ARG_MODULE_ID", moduleId)).setup().get();
        fragment = (ForumSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_" + moduleId);
    }

    @Test
    public void settingsRowKeepsASignaturePerModule() throws Exception {
        storeCredentials("alice", "wonderland");
        Intent intent = openFromRow(R.id.card_account, "Settings", ForumSettingsActivity.class);

        EditTextPreference signature = signature(intent, 1);
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        signature.getEditText().setText("Cheers, alice");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Cheers, alice", PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_1", null));

        // A new screen for module 1 reads back the saved value, while module 2 has its own key and
        // therefore no value.
        assertEquals("Cheers, alice", signature(intent, 1).getText());
        assertNull(signature(intent, 2).getText());
    }
}
