/*
 * Shows one forum user's profile as a themed card of label and value rows, with a search box in
 * the action bar. onActivityCreated reads the module id and an optional user name or id, hides the
 * card and the empty text, and starts a ProfileLoadTask. The refresh item and a result for request
 * code 111 also start a task. In the background the task loads the forum config and, when no user
 * is given, the signed-in account, then fetches the profile. onPostExecute stores the profile in
 * the shared field and turns its non-null fields into rows. ProfileCardAdapter reads that field
 * for its header, so the field must be set before the card is built.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.ForumCache;
import com.wellaren.data.LabelValueItem;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.data.forum.UserProfile;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateFormatter;
import com.wellaren.util.ErrorLogger;
import com.cookie.swirlc.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the SearchView listeners so that a submitted query opens ForumSearchActivity for the
 * same module.
 */
public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    protected ApplicationContext appContext;

    /**
     * Selects the cached forum module whose data and credentials are used, and is passed on to the
     * search screen.
     */
    protected long moduleId;
    /**
     * Name and id are optional; when either is set the task loads that user's profile instead of
     * the signed-in account.
     */
    private String userName;
    private String userId;
    /**
     * Holds the most recent load, whose status the refresh item checks before starting another.
     */
    private ProfileLoadTask loadTask;
    /**
     * Cached module data from forumCache; the task fills in its forum config and user when they
     * are missing.
     */
    private ForumAccountData module;

    private CardViewNative statsCard;
    /**
     * Set only by a successful load, and read by ProfileCardAdapter.initCardHeader for the header
     * title and avatar.
     */
    private UserProfile profile;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the search box and refresh
        // item would not appear.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" picks the dark layout; any other value gives the light one.
        return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_profile_dark, null) : inflater.inflate(R.layout.forum_profile_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here; a missing module id reads as 0.
        this.moduleId = args.getLong("ARG_MODULE_ID");
        // Name and id stay null when they are absent, and when both are null the task shows the
        // signed-in account.
        if (args.containsKey("ARG_USER_NAME"))
            this.userName = args.getString("ARG_USER_NAME");
        if (args.containsKey("ARG_USER_ID"))
            this.userId = args.getString("ARG_USER_ID");

        module = appContext.forumCache.getModule(moduleId);

        // These views are found through the activity, so the fragment's layout must already be
        // attached when this runs.
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
        // The card and the empty text both stay hidden until onPostExecute decides which one to
        // show.
        statsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new ProfileLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_profile_option_menu, menu);
        // Only a submitted query does anything; text changes and closing the box keep the
        // SearchView's default behaviour.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        try {
            // icon
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            // Picks the refresh icon that contrasts with the action bar colour. If
            // Color.parseColor cannot read the colour, the exception is logged and the menu keeps
            // its default icon.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE)
                menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            else
                menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when there is no task or the last one finished, so taps
                // during a running load are ignored.
                if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    loadTask = new ProfileLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 always reloads, without the running-task check that refresh uses.
        if (requestCode == 111) {
            loadTask = new ProfileLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Loads the profile off the main thread. onPreExecute shows the spinner, and onPostExecute
     * fills the card or the empty view and then fades the spinner out.
     */
    private final class ProfileLoadTask extends AsyncTaskBase<Void, Void, ForumCache.Result<UserProfile>> {
        @Override
        protected final void onPreExecute() {
            try {
                View v = getView();
                // If the view is already gone, getView returns null and the exception is logged,
                // leaving the spinner as it was.
                ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final ForumCache.Result<UserProfile> doInBackground() {
            return loadProfile();
        }

        /**
         * Returns null when any step throws, since the exception is only logged. It also returns
         * null when no user was given and the module is still not logged in after loading the
         * account.
         */
        private ForumCache.Result<UserProfile> loadProfile() {
            ForumCache.Result<UserProfile> result = null;
            try {
                // The forum config is loaded only when the cached module has none yet.
                if (module.forum == null) {
                    appContext.forumCache.loadConfig(moduleId);
                }
                // a given user name or id selects that user, otherwise the signed-in account is shown
                if (userName != null || userId != null) {
                    result = appContext.forumCache.getUserProfile(moduleId, userName, userId);
                } else {
                    // The account is loaded only when it is not already cached. If the cache has
                    // no credentials, they are first copied from forumCredentials for this module.
                    if (module.user == null) {
                        if (!appContext.forumCache.hasCredentials()) {
                            String username = appContext.forumCredentials.getUsername(module);
                            String password = appContext.forumCredentials.getPassword(module);
                            appContext.forumCache.storeCredentials(username, password);
                        }
                        appContext.forumCache.loadAccount(moduleId);
                    }
                    // Only a logged-in module yields a result; otherwise the empty view is shown
                    // without a message.
                    if (module.isLoggedIn()) {
                        result = appContext.forumCache.getUserProfile(moduleId, module.user.name, module.user.id);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(ForumCache.Result<UserProfile> result) {
            // The fragment may have been detached during the load, and getString and the views
            // need it attached.
            if (!isAdded())
                return;
            // Rows are built only when the result is non-null, marked as a success, and carries
            // data.
            if (result != null && result.success && result.data != null) {
                profile = result.data;
                List<LabelValueItem> items = new ArrayList<>();
                LabelValueItem item;
                // Each standard field adds a row only when it is non-null, in a fixed order:
                // online, last activity, registered, posts, following, followers. For example, a
                // profile with only registerDate and postCount of 42 gives two rows, registered
                // and then "42".
                if (profile.online != null) {
                    item = new LabelValueItem();
                    item.label = getString(R.string.online);
                    item.value = profile.online ? getString(R.string.yes) : getString(R.string.no);
                    items.add(item);
                }
                if (profile.lastActivity != null) {
                    item = new LabelValueItem();
                    item.label = getString(R.string.last_activity);
                    // Both dates are formatted in the device's default time zone.
                    item.value = DateFormatter.formatDate(appContext, profile.lastActivity, TimeZone.getDefault());
                    items.add(item);
                }
                if (profile.registerDate != null) {
                    item = new LabelValueItem();
                    item.label = getString(R.string.register_on);
                    item.value = DateFormatter.formatDate(appContext, profile.registerDate, TimeZone.getDefault());
                    items.add(item);
                }
                if (profile.postCount != null) {
                    item = new LabelValueItem();
                    item.label = getString(R.string.post_count);
                    item.value = profile.postCount.toString();
                    items.add(item);
                }
                if (profile.followingCount != null) {
                    item = new LabelValueItem();
                    item.label = getString(R.string.following_count);
                    item.value = profile.followingCount.toString();
                    items.add(item);
                }
                if (profile.followerCount != null) {
                    item = new LabelValueItem();
                    item.label = getString(R.string.follower_count);
                    item.value = profile.followerCount.toString();
                    items.add(item);
                }
                if (profile.customFields != null) {
                    for (LabelValueItem row : profile.customFields) {
                        // Custom fields are copied only when both label and value are non-empty,
                        // and they come after the standard rows in their list order.
                        if (!TextUtils.isEmpty(row.label) && !TextUtils.isEmpty(row.value)){
                            LabelValueItem newItem = new LabelValueItem();
                            newItem.label = row.label;
                            newItem.value = row.value;
                            items.add(newItem);
                        }
                    }
                }

                // A profile whose fields are all null or empty counts as empty and shows the empty
                // text.
                if (items.size() > 0) {
                    //Create a CardListCard
                    ProfileCardAdapter card = new ProfileCardAdapter(appContext);
                    // items must be assigned before the rows are built, because initChildren() iterates them.
                    card.items = items;
                    card.init();

                    // The first successful load sets the card, and later loads replace it so the
                    // view shows the new rows.
                    if (statsCard.getCard() == null)
                        statsCard.setCard(card);
                    else
                        statsCard.replaceCard(card);
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // A toast appears only for a non-empty message; a null result shows just the empty
                // text.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // fade out progress
                if (getView() != null) {
                    View v = getView();
                    ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
                    Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The listener hides the bar when the fade ends, because the animation alone
                    // leaves the view's visibility unchanged.
                    animFadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(animFadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Card holding one header and one row per LabelValueItem. The header and row layouts follow the
     * theme.
     */
    public final class ProfileCardAdapter extends CardWithList {

        /**
         * Set by onPostExecute before init; if it is null, initChildren throws.
         */
        List<LabelValueItem> items;
        private List<ListObject> rows;

        public ProfileCardAdapter(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // The title falls back to the generic info string when the user name is null or empty.
            ProfileHeaderCard header = new ProfileHeaderCard(mContext);
            if (profile != null && !TextUtils.isEmpty(profile.userName))
                header.mTitle = profile.userName;
            else
                header.mTitle = getString(R.string.info);
            // An empty avatar URL is stored as null, and the header then shows the theme's default
            // avatar.
            if (profile != null && !TextUtils.isEmpty(profile.avatarUrl))
                header.avatarUrl = profile.avatarUrl;
            else
                header.avatarUrl = null;
            return header;
        }

        @Override
        protected final void initCard() {
            // The card is fixed in the list and cannot be swiped away.
            setSwipeable(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // one row per profile item
            rows = new ArrayList<ListObject>();
            // Creates one ProfileRowCard per item, in the order the items were added.
            for (LabelValueItem item : items) {
                // The row will contain two lines
                ProfileRowCard card = new ProfileRowCard(this);

                card.label = item.label;
                card.value = item.value;
                //set icon
                card.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(card);
            }
            return rows;
        }

        @Override
        public final View setupChildView(ListObject card, View convertView) {
            // convertView is inflated from getChildLayoutId, so both item layouts must contain
            // row_label, row_value and icon.
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            ProfileRowCard row = (ProfileRowCard) card;
            label.setText(row.label);
            // A value longer than 20 characters shows its first 19 characters plus "...". For
            // example, a 25-character value is shown as 22 characters. A value of 20 characters or
            // fewer is shown whole, and tapping the row toasts the full value.
            if (row.value.length() > 20)
                value.setText(row.value.substring(0, 19) + "...");
            else
                value.setText(row.value);
            icon.setImageResource(row.iconRes);
            // Every icon gets the same semi-transparent blue tint, with alpha 200, in both themes.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Row layouts follow the same "DARK" check as the fragment's own layout.
            return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_profile_cardwithlist_item_dark : R.layout.forum_profile_cardwithlist_item_light;
        }

        /**
         * Header showing the avatar and the title; initCardHeader sets mTitle and avatarUrl before
         * the header is drawn.
         */
        public final class ProfileHeaderCard extends CardHeader {

            public String avatarUrl;

            public ProfileHeaderCard(Context context) {
                super(context, R.layout.forum_profile_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                //Set the values
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // icon
                        try {
                            // With no URL, the bundled default avatar for the current theme is
                            // shown; otherwise the image is loaded from the URL. Passing the old
                            // controller lets Fresco reuse it when the view is redrawn.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(ico.getController())
                                            .build());
                                } else {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(ico.getController())
                                            .build());
                                }
                            } else {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                                .setUri(Uri.parse(avatarUrl))
                                                .setTapToRetryEnabled(false)
                                                .setOldController(ico.getController())
                                                .build()
                                );
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        // The title colour follows the theme, with the dark title colour used only
                        // for "DARK".
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One row holding a label, a value and an icon resource, filled in by initChildren.
         */
        public final class ProfileRowCard extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public ProfileRowCard(Card parentCard) {
                super(parentCard);
                // Registers the click handler as soon as the row is created, so every row responds
                // to taps.
                init();
            }

            private void init() {
                //Set a OnClickListener listener
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                        ProfileRowCard row = (ProfileRowCard) card;
                        // Shows the full value, which setupChildView may have cut to 19
                        // characters.
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Hides the progress bar once its fade-out animation ends; the start and repeat callbacks do
     * nothing.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView clear and collapse itself as usual.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Opens search for the same module id, with the submitted text as the query.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        // Text changes are not handled here; only a submitted query opens the search screen.
        return false;
    }

}
