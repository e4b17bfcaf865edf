/*
 * Shows the module's settings in a ForumSettingsFragment, which gets the intent extras as its
 * arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.account.ForumSettingsFragment;

public final class ForumSettingsActivity extends ForumFragmentActivity {
    @Override
    protected final Fragment createFragment() {
        return new ForumSettingsFragment();
    }
}
