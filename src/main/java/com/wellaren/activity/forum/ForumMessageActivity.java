/*
 * Lists the signed-in user's messages of the module through ForumCache.getMessages, on
 * ForumListActivity's list screen.
 */
package com.wellaren.activity.forum;

import com.wellaren.data.LabelValueItem;
import com.wellaren.manager.ForumCache;

import java.util.List;

public final class ForumMessageActivity extends ForumListActivity {
    @Override
    protected final ForumCache.Result<List<LabelValueItem>> load() throws Exception {
        return appContext.forumCache.getMessages(moduleId);
    }
}
