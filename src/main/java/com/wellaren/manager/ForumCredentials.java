/*
 * Keeps each forum module's user name and password across restarts. ForumSignInActivity writes
 * them after a successful sign-in, and the getters give them back per module.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccountData;

/**
 * The stored user name and password of each forum module, in shared preferences.
 */
public final class ForumCredentials {
    private final SharedPreferences preferences;

    public ForumCredentials(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public final String getUsername(ForumAccountData module) {
        // Keys carry the module id, so module 5 uses USERNAME_5 and PASSWORD_5. A module that has
        // never been saved gives null.
        return preferences.getString("USERNAME_" + module.moduleId, null);
    }

    public final String getPassword(ForumAccountData module) {
        return preferences.getString("PASSWORD_" + module.moduleId, null);
    }

    public final void setUsername(ForumAccountData module, String username) {
        // apply() returns at once and writes to disk in the background.
        preferences.edit().putString("USERNAME_" + module.moduleId, username).apply();
    }

    public final void setPassword(ForumAccountData module, String password) {
        preferences.edit().putString("PASSWORD_" + module.moduleId, password).apply();
    }
}
