/*
 * Colours a screen from the config; every activity calls applyTheme right after super.onCreate.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ConfigManager;

public final class ThemeHelper {
    /** Colours the action bar after ActionBarBgColor and the window's background after PrimaryBgColor. */
    public static void applyTheme(Activity activity) {
        ConfigManager.Config config = ((ApplicationContext) activity.getApplicationContext()).configManager.config;
        // The cast requires an AppCompatActivity. Themes without an action bar give null, and then
        // only the window is coloured.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            // Color.parseColor throws IllegalArgumentException for a string not in the formats the
            // config documents.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.ActionBarBgColor)));
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(config.PrimaryBgColor.equals("DARK") ? 0xFF212121 : Color.WHITE));
    }
}
