/*
 * Hosts a single fragment full screen. onCreate themes the window, asks the subclass for the
 * fragment through createFragment and hands it the intent's extras, such as ARG_MODULE_ID, as its
 * arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ThemeHelper;

/**
 * A screen that shows one fragment, with the screen's intent extras as the fragment's arguments.
 */
public abstract class ForumFragmentActivity extends AppCompatActivity {
    protected abstract Fragment createFragment();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        Fragment fragment = createFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
