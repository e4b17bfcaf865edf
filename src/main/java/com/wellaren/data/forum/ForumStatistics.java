/*
 * ForumCache.getStatistics sets a field to null when its key is absent and uses optInt otherwise,
 * so a value that isn't a number becomes 0.
 */
package com.wellaren.data.forum;

/**
 * A forum's figures; null when the server gives none.
 */
public final class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
