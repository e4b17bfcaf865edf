/*
 * ForumCache fills forum through loadConfig and user through signedIn; loadAccount clears user
 * before it signs in again.
 */
package com.wellaren.data.forum;

/**
 * One forum module: its forum's settings and its signed-in user, both null until loaded.
 */
public final class ForumAccountData {
    public final long moduleId;
    public Forum forum;
    public User user;

    public ForumAccountData(long moduleId) {
        this.moduleId = moduleId;
    }

    public final boolean isLoggedIn() {
        return user != null;
    }

    public final boolean canSearch() {
        // Each flag below needs forum loaded. Before that they are all false, so an unloaded
        // module is neither searchable nor unavailable.
        return forum != null && "1".equals(forum.searchEnabled);
    }

    public final boolean canMessage() {
        return forum != null && "1".equals(forum.messagesEnabled);
    }

    public final boolean canConversation() {
        return forum != null && "1".equals(forum.conversationsEnabled);
    }

    public final boolean isUnavailable() {
        // A missing open key is stored as null, so a loaded forum without it also counts as
        // unavailable.
        return forum != null && !"1".equals(forum.open);
    }

    /** The forum's settings: each "1" when on. */
    public static final class Forum {
        public String registrationEnabled;
        public String searchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String open;
    }

    public static final class User {
        public String id;
        public String name;
        public String avatarUrl;
    }
}
