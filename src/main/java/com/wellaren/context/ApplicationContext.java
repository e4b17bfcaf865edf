/*
 * Builds the app-wide objects once, when the process starts. ConfigManager must come first,
 * because ForumCache keeps its Config to find each module's server address. Screens reach these
 * objects by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ForumCache;
import com.wellaren.manager.ForumCredentials;

/**
 * The application: holds the config, the forum modules' data and their stored credentials.
 */
public final class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumCache forumCache;
    public ForumCredentials forumCredentials;

    @Override
    public final void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumCache = new ForumCache(configManager.config);
        forumCredentials = new ForumCredentials(this);
    }
}
