/*
 * Holds the Mode that ProfilePostsFragment receives as ARG_DISPLAY_MODE and that
 * ForumCache.getUserPosts turns into its action.
 */
package com.wellaren.context;

public final class DisplayModes {
    /** What a list of a user's posts shows: the threads the user started, or the replies the user wrote. */
    public enum Mode {
        StartedBy, RepliedBy
    }
}
