/*
 * Shows a forum user's profile tabs in a ForumProfileTabsFragment, which gets the intent extras as
 * its arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.account.ForumProfileTabsFragment;

public final class ForumProfileActivity extends ForumFragmentActivity {
    @Override
    protected final Fragment createFragment() {
        return new ForumProfileTabsFragment();
    }
}
