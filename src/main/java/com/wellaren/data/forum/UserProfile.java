/*
 * ForumCache.getUserProfile fills this profile. Dates are built from the server's millisecond
 * values, and customFields is null when the server sends no customFields array.
 */
package com.wellaren.data.forum;

import com.wellaren.data.LabelValueItem;

import java.util.Date;
import java.util.List;

/**
 * A forum user's profile; a field is null when the server gives none.
 */
public final class UserProfile {
    public String userName;
    public String avatarUrl;
    public Boolean online;
    public Date lastActivity;
    public Date registerDate;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    public List<LabelValueItem> customFields;
}
