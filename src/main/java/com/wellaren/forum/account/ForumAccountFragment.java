/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on sign-in
 * state and permissions, and a forum card with People and Statistics rows. onActivityCreated looks
 * up the module's ForumAccountData in the forum cache by the ARG_MODULE_ID argument, hides both
 * card views and starts LoadCardsTask. That task loads forum config and the account, then builds
 * fresh cards from the same shared account object. The refresh menu item and onActivityResult with
 * request code 111 rerun that task. The options menu adds a search view that opens
 * ForumSearchActivity, and row clicks open forum activities or sign out after a confirmation
 * dialog.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumCache;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.context.ApplicationContext;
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

/**
 * The fragment is itself the search view's close and query listener, so onCreateOptionsMenu
 * registers this instance on the SearchView.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate. onCreateView, the cards and the tasks all reach config, cache and
     * credentials through it, so it must be set before any of them run.
     */
    protected ApplicationContext appContext;
    /**
     * Module key read from the ARG_MODULE_ID argument. It is passed to the cache loads and put
     * into every launched activity's intent.
     */
    protected long moduleId;
    /**
     * Account state shared by both cards and the click handlers. The cards read it when they are
     * built, and sign-out sets its user to null in place.
     */
    private ForumAccountData forumAccount;
    /**
     * Assigned only when the options menu is built. onQueryTextSubmit collapses it, and that
     * callback is only reached through the search view set up alongside it.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    private CardViewNative accountCardView;
    private CardViewNative statsCardView;
    /**
     * Most recent load. Refresh checks its status so that a second load does not start while one
     * is running, while onActivityResult replaces it without that check.
     */
    private LoadCardsTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        // The cast assumes the application class is ApplicationContext; any other class throws
        // ClassCastException here.
        appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Only the exact string DARK picks the dark layout, and any other value gives the light
        // one. The same test picks header title colors, default avatars and row layouts below.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            // Inflated with no parent, so the root layout params from the XML are not applied
            // against the container.
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() returns null when the fragment was created without arguments, which
        // throws here; a missing key gives 0.
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        // Kept by reference. syncAccount checks this object's forum and user around the cache
        // calls, and each card reads it when built.
        forumAccount =appContext.forumCache.getModule(moduleId);
        // The card views are looked up in the activity's view tree, not the fragment's. They stay
        // hidden until onPostExecute gives them cards.
        accountCardView = (CardViewNative)this.getActivity().findViewById(R.id.card_account);
        accountCardView.setVisibility(View.GONE);
        statsCardView = (CardViewNative)this.getActivity().findViewById(R.id.card_forum);
        statsCardView.setVisibility(View.GONE);
        // A load starts on every call here regardless of any earlier task; the running-task guard
        // applies only to the refresh item.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource is inflated each time the menu is built, and the visibility and icons
        // set below override its defaults.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

            searchItem = menu.findItem(R.id.menu_search);
            // && binds before ||, so search is hidden when the account neither can search nor is
            // signed in, or when the host is not MainActivity. Example: a signed-out account that
            // can search shows it inside MainActivity, but the same account in another activity
            // hides it.
            if (!forumAccount.canSearch() && !forumAccount.isLoggedIn()
                    || !(this.getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);

                // This cast sits outside the inner try. If it fails, the icon code is skipped and
                // the outer catch logs the error.
                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(this.getString(R.string.search_hint));
                    // Binds the view to the host activity's searchable configuration; when no
                    // search service is returned, the view is used without that info.
                    SearchManager searchManager = (SearchManager) appContext
                            .getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity()
                                .getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    // Submit is handled by this fragment, so a submitted query opens
                    // ForumSearchActivity through onQueryTextSubmit.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // parseColor throws on a string it cannot parse. The outer catch then logs it, and
                // both icons keep the menu resource's defaults.
                int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
                int contrastColor = ColorUtils.getContrastColor(color);

                // A white contrast color gives white icons, and anything else gives black. This
                // runs only when search is visible, so hiding search also leaves the refresh icon
                // as inflated.
                if (contrastColor == Color.WHITE) {
                    menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item, refresh included, still returns the superclass result.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only start a new load when none is running
                if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute shows the progress bar, doInBackground runs syncAccount, and onPostExecute
     * builds new account and stats cards and fades the bar out. The Boolean result is not
     * inspected, so the cards are rebuilt from the account's current state even when the sync
     * failed.
     */
    private final class LoadCardsTask extends AsyncTaskBase {
        @Override
        protected final void onPreExecute() {
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            return syncAccount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A detached fragment has no activity for getString or the card views, so nothing is
            // built.
            if (ForumAccountFragment.this.isAdded() == false) {
                return;
            }

            {
                // A new card is built on every load, so its header and rows match the account at
                // this moment; init() builds them from the overrides in AccountCard.
                AccountCard accountCard = new AccountCard(appContext);
                accountCard.init();

                // The first load attaches the card to the view. Later loads from refresh or
                // onActivityResult pass the new card to replaceCard() on the view that already holds one.
                if (accountCardView.getCard() == null) {
                    accountCardView.setCard(accountCard);
                } else {
                    accountCardView.replaceCard(accountCard);
                }
                // Made visible only after a card is attached, undoing the GONE set in
                // onActivityCreated.
                accountCardView.setVisibility(View.VISIBLE);
            }

            {
                StatsCard statsCard = new StatsCard(appContext);
                statsCard.init();

                // Same attach-or-replace rule as the account card.
                if (statsCardView.getCard() == null) {
                    statsCardView.setCard(statsCard);
                } else {
                    statsCardView.replaceCard(statsCard);
                }
                statsCardView.setVisibility(View.VISIBLE);
            }

            try {
                // The fade needs the fragment's view. When the view is null, the progress bar is
                // left visible.
                if (ForumAccountFragment.this.getView() != null) {
                    ProgressBar progressBar = (ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress);
                    Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                    // The listener sets the bar GONE when the fade ends.
                    animation.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(animation);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        // Loads the forum and, if needed, signs in with the stored credentials
        private Boolean syncAccount() {
            // Stays false if any cache call throws; such exceptions are logged rather than passed
            // on.
            Boolean succeed = false;
            try {
                // Forum config is loaded only while it is absent, so repeat loads skip it.
                if (forumAccount.forum == null) {
                    appContext.forumCache.loadConfig(moduleId);
                }

                if (forumAccount.user == null) {
                    // Stored credentials are copied into the cache only when the cache has none,
                    // so credentials already in the cache take precedence. Example: with user null
                    // and the cache already holding credentials, only loadAccount runs.
                    if (!appContext.forumCache.hasCredentials()) {
                        String username = appContext.forumCredentials.getUsername(forumAccount);
                        String password = appContext.forumCredentials.getPassword(forumAccount);
                        appContext.forumCache.storeCredentials(username, password);
                    }

                    // Runs whenever user is null, with whatever credentials the cache now holds.
                    appContext.forumCache.loadAccount(moduleId);
                }

                succeed = true;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return succeed;
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView carry out its default close behavior.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // The intent is built on the application context and started through the host activity.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        // Collapses the search action after launching. Returning true tells SearchView that the
        // submit was handled.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves text handling to SearchView; nothing happens per keystroke.
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the cards when the menu has to be rebuilt
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    /**
     * Each part of this card reads forumAccount and the theme when it is built: the header, the
     * rows and the row layout. A change in account state therefore shows only after a new card
     * replaces this one.
     */
    public final class AccountCard extends CardWithList {
        /**
         * Recreated on each initChildren call.
         */
        private List<ListObject> accountItems;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountCardHeader header = new AccountCardHeader(mContext);
            // Falls back to the generic Account title when signed out or when the name is empty.
            // avatarUrl then stays null, so the header shows the theme's default avatar.
            if (forumAccount.isLoggedIn() && !TextUtils.isEmpty(forumAccount.user.name)) {
                header.mTitle = forumAccount.user.name;
                header.avatarUrl = forumAccount.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            // The rows are navigation entries, so swiping the card away is turned off.
            setSwipeable(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // Items appear in the order added. Logged out gives Sign in, plus Sign up when
            // registration is "1". Logged in gives Messages and Conversations when permitted, then
            // Profile, Settings and Sign out. For example, a logged-in account that can message but
            // not converse gets Messages, Profile, Settings, Sign out.
            accountItems = new ArrayList<ListObject>();
            if (!forumAccount.isLoggedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_in);
                item.type = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                accountItems.add(item);
            }

            if (!forumAccount.isLoggedIn() && forumAccount.forum != null
                    && forumAccount.forum.registrationEnabled != null
                    && forumAccount.forum.registrationEnabled.equals("1")) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_up);
                item.type = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                accountItems.add(item);
            }

            if (forumAccount.isLoggedIn() && forumAccount.canMessage()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.messages);
                item.type = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                accountItems.add(item);
            }

            if (forumAccount.isLoggedIn() && forumAccount.canConversation()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.conversations);
                item.type = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                accountItems.add(item);
            }

            if (forumAccount.isLoggedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.profile);
                item.type = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                accountItems.add(item);
            }

            if (forumAccount.isLoggedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.settings);
                item.type = "SETTINGS";
                item.iconRes = R.drawable.ic_view_list_grey600_18dp;
                accountItems.add(item);
            }

            if (forumAccount.isLoggedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_out);
                item.type = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                accountItems.add(item);
            }

            return accountItems;
        }

        /**
         * Row model for the account card. On click, type is compared with equals, so every row
         * must have a non-null type, and every row built in initChildren() sets one.
         */
        public final class AccountCardItem extends DefaultListObject {
            public String label;
            /**
             * Not assigned for any account row, so the row's value text is given null.
             */
            public String value;
            /**
             * Drawable resource that setupChildView sets and tints.
             */
            public int iconRes;
            public String type;

            public AccountCardItem(Card parentCard) {
                super(parentCard);
                // Each row gets its own listener, which dispatches on the clicked row's type
                // string.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                        // The clicked object is the row itself, so the cast matches this class.
                        AccountCardItem item = ((AccountCardItem) card);
                        if (item.type.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.type.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.type.equals("PROFILE")) {
                            // Sign-in is checked again at click time, because the card may have
                            // been built before a sign-out. A signed-out click does nothing.
                            if (forumAccount.isLoggedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumAccount.user.name);
                                intent.putExtra("ARG_USER_ID", forumAccount.user.id);
                                getActivity().startActivity(intent);
                            }
                        } else if (item.type.equals("SIGNIN")) {
                            // Started through the host activity with request code 3, so the result
                            // goes to that activity's onActivityResult.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.type.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up uses request code 7, also through the host activity.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.type.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first. Choosing No dismisses the
                            // dialog and changes nothing.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user is cleared on the shared account at once,
                                            // and the stored username and password are then
                                            // cleared, so syncAccount would read null from them.
                                            // The handler then starts RefreshAccountTask and casts
                                            // the host to MainActivity to reload its menu, so the
                                            // host must be MainActivity. No LoadCardsTask starts
                                            // here, so the cards keep their rows until a later
                                            // load.
                                            forumAccount.user=null;
                                            appContext.forumCredentials.setUsername(forumAccount, null);
                                            appContext.forumCredentials.setPassword(forumAccount, null);
                                            (new RefreshAccountTask()).execute();
                                            ((MainActivity) getActivity()).reloadMenu();
                                        }

                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }

                });
            }
        }

        /**
         * Header built on a layout with an avatar image and a title. initCardHeader sets avatarUrl
         * and mTitle before the card is attached.
         */
        public final class AccountCardHeader extends CardHeader {
            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Nothing is bound for a null view.
                if (view != null) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        try {
                            // A null or empty URL loads the bundled default avatar for the theme
                            // instead of a network image.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    // setOldController lets the view reuse its previous
                                    // controller. Tap-to-retry is off, so a failed load is not
                                    // retried on tap.
                                    simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setTapToRetryEnabled(false)
                                            .setOldController(simpleDraweeView.getController()).build());
                                } else {
                                    simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setTapToRetryEnabled(false)
                                            .setOldController(simpleDraweeView.getController()).build());
                                }
                            } else {
                                // Any non-empty string is parsed as a URI. Exceptions thrown while
                                // building the request are logged by the catch below.
                                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false)
                                        .setOldController(simpleDraweeView.getController()).build());
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }

                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        // mTitle was set in initCardHeader; the title color again follows the DARK
                        // theme test.
                        headerTitle.setText(mTitle);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        public final View setupChildView(ListObject card, View rootView) {
            // The child layout must contain these three ids, or the calls below throw
            // NullPointerException.
            TextView label = (TextView) rootView.findViewById(R.id.row_label);
            TextView value = (TextView) rootView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) rootView.findViewById(R.id.icon);

            AccountCardItem cardItem = (AccountCardItem) card;
            label.setText(cardItem.label);
            value.setText(cardItem.value);
            icon.setImageResource(cardItem.iconRes);
            // Every icon gets the same fixed tint, alpha 200 of 255, in both themes.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return rootView;
        }

        @Override
        public final int getChildLayoutId() {
            // Same theme test as onCreateView, here choosing the row layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Forum card with a People row, shown only under the condition in initChildren, and a
     * Statistics row that is always present.
     */
    public final class StatsCard extends CardWithList {
        private List<ListObject> statsItems;

        public StatsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            StatsCardHeader header = new StatsCardHeader(mContext);
            // The title is always the Forum string. No avatar URL is set here, so the header hides
            // its icon.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            setSwipeable(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            statsItems = new ArrayList<ListObject>();

            // People needs a loaded forum that is not unavailable, plus either searchEnabled equal
            // to the string 1 or a signed-in account. Example: a loaded, available forum with
            // searchEnabled 0 shows People when signed in, but only Statistics when signed out.
            if (forumAccount.forum != null && !forumAccount.isUnavailable()
                    && ((forumAccount.forum.searchEnabled != null && forumAccount.forum.searchEnabled.equals("1"))
                    || forumAccount.isLoggedIn())) {
                StatsCardItem item = new StatsCardItem(this);
                item.label = getString(R.string.people);
                item.type = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                statsItems.add(item);
            }

            {
                // Added with no condition, so this card always has at least one row.
                StatsCardItem item = new StatsCardItem(this);
                item.label = getString(R.string.statistics);
                item.type = "STATISTICS";
                item.iconRes = R.drawable.ic_view_list_grey600_18dp;
                statsItems.add(item);
            }

            return statsItems;
        }

        public final class StatsCardItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String type;

            public StatsCardItem(Card parentCard) {
                super(parentCard);
                // Dispatches on type like the account rows; only STATISTICS and PEOPLE start an
                // activity.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                        StatsCardItem item = ((StatsCardItem) card);
                        if (item.type.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }

                });
            }
        }

        /**
         * Uses the same header layout as the account card. When avatarUrl is empty it hides the
         * icon instead of showing a default.
         */
        public final class StatsCardHeader extends CardHeader {
            public String avatarUrl;

            public StatsCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // GONE also removes the icon from the header's layout.
                            simpleDraweeView.setVisibility(View.GONE);
                        } else {
                            try {
                                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false)
                                        .setOldController(simpleDraweeView.getController()).build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        headerTitle.setText(mTitle);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        public final View setupChildView(ListObject card, View rootView) {
            TextView label = (TextView) rootView.findViewById(R.id.row_label);
            TextView value = (TextView) rootView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) rootView.findViewById(R.id.icon);

            StatsCardItem cardItem = (StatsCardItem) card;
            label.setText(cardItem.label);
            value.setText(cardItem.value);
            icon.setImageResource(cardItem.iconRes);
            // Same fixed tint as the account rows.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return rootView;
        }

        @Override
        public final int getChildLayoutId() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Finishes the fade-out started in onPostExecute by setting the bar GONE. A view animation
     * does not change visibility by itself, so without this the bar would show again once the fade
     * ends.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Runs after sign-out. The cache's username and password are set to null before loadAccount
     * runs, so the account reloads signed out. The cache is cleared and read on this task, not on
     * the click handler.
     */
    private final class RefreshAccountTask extends AsyncTaskBase {
        /**
         * Holds the result of loadAccount from the background step.
         */
        private boolean accountLoaded;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            ForumCache forumCache = appContext.forumCache;
            forumCache.username = null;
            forumCache.password = null;
            accountLoaded = appContext.forumCache.loadAccount(moduleId);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                ForumAccountFragment.this.isAdded();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
