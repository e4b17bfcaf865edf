/*
 * Shows a user's posts as rows in a forum_list layout. onActivityCreated reads the module id and
 * starts a LoadRowsTask. Its load chooses the user and calls ForumCache.getUserPosts with the
 * display mode from the arguments.
 */
package com.wellaren.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cookie.swirlc.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayModes;
import com.wellaren.data.LabelValueItem;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.ForumCache;
import com.wellaren.task.LoadRowsTask;

import java.util.List;

/**
 * Lists the threads a user started (ARG_DISPLAY_MODE StartedBy) or the replies the user wrote
 * (RepliedBy). With no user name or id given, the module's signed-in user is shown.
 */
public final class ProfilePostsFragment extends BaseFragment {
    protected ApplicationContext appContext;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_list, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is attached by onActivityCreated, so its application context can be taken
        // here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        final Bundle args = getArguments();
        final long moduleId = args.getLong("ARG_MODULE_ID");
        new LoadRowsTask(getView()) {
            @Override
            protected ForumCache.Result<List<LabelValueItem>> load() throws Exception {
                String userName = args.getString("ARG_USER_NAME");
                String userId = args.getString("ARG_USER_ID");
                ForumAccountData module = appContext.forumCache.getModule(moduleId);
                // The signed-in user is used only when neither a name nor an id was given. If
                // nobody is signed in, both stay null and call sends neither field.
                if (userName == null && userId == null && module.isLoggedIn()) {
                    userName = module.user.name;
                    userId = module.user.id;
                }
                // Only StartedBy selects the "started" action, so a missing ARG_DISPLAY_MODE,
                // which is null, asks for replies.
                return appContext.forumCache.getUserPosts(moduleId, userName, userId, (DisplayModes.Mode) args.getSerializable("ARG_DISPLAY_MODE"));
            }

            @Override
            protected boolean isShown() {
                // Reports the screen as shown only while the fragment is attached to its activity.
                return isAdded();
            }
        }.execute();
    }
}
