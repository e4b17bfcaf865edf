/*
 * Starts the app on the account screen of the config's first forum module. onCreate themes the
 * window, puts that module's id into a ForumAccountFragment's arguments and shows the fragment
 * full screen. When a sign-in or sign-up screen returns OK, reloadMenu refreshes the options menu
 * and passes request code 111 to the fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.helper.ThemeHelper;

/**
 * The launcher: the account screen of the config's first forum module.
 */
public final class MainActivity extends AppCompatActivity {
    private ForumAccountFragment accountFragment;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        Bundle args = new Bundle();
        // The forums map keeps config order, so its first key is the first forum listed. The
        // config must list at least one forum, since next() on an empty key set throws
        // NoSuchElementException.
        args.putLong("ARG_MODULE_ID", appContext.configManager.config.forumModules.keySet().iterator().next());
        accountFragment = new ForumAccountFragment();
        accountFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, accountFragment).commit();
    }

    /** Rebuilds the menu, and the account fragment's cards through request code 111. */
    public final void reloadMenu() {
        supportInvalidateOptionsMenu();
        // The call passes no Intent, so any handling of code 111 must not read data.
        accountFragment.onActivityResult(111, RESULT_OK, null);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is sign in, 7 sign up
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            reloadMenu();
        }
    }
}
