package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the module's forum statistics in a ForumStatisticsFragment, which gets the intent extras
 * as its arguments.
 */
public final class ForumStatisticsActivity extends ForumFragmentActivity {
    @Override
    protected final Fragment createFragment() {
        return new ForumStatisticsFragment();
    }
}
