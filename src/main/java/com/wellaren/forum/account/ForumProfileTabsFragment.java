/*
 * Hosts three swipeable tabs for one forum user: the profile card, the threads the user started,
 * and the user's replies. onViewCreated reads the module id and the user name and id from the
 * arguments, styles the tab strip from the configured action bar colour, and attaches a
 * ProfilePagerAdapter to the pager. The adapter gives every page the same three arguments, and the
 * two post lists also get a display mode.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayModes;
import com.wellaren.forum.BaseFragment;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.cookie.swirlc.R;

public final class ForumProfileTabsFragment extends BaseFragment {
    protected ApplicationContext appContext;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private ProfilePagerAdapter adapter;

    protected long moduleId;
    private String userName;
    private String userId;

    private ForumAccountData module;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_profile_tab, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the arguments are missing, the exception is logged and the module id stays 0 and the
        // user fields stay null. The pages then receive those values.
        try {
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            module = appContext.forumCache.getModule(moduleId);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // Initialize the PagerSlidingTabStrip
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // This parse is outside the try above, so an action bar colour that Color.parseColor
        // cannot read throws here.
        tabStrip.setBackgroundColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
        tabStrip.setIndicatorColor(0xFF96AA39);
        tabStrip.setIndicatorHeight(8);
        // The tab text contrasts with the strip's background, which is the action bar colour.
        tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setDividerPadding(0);
        tabStrip.setAllCaps(true);

        // Initialize the ViewPager and set an adapter
        pager = (ViewPager) view.findViewById(R.id.pager);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // created.
        pager.setOffscreenPageLimit(0);
        adapter = new ProfilePagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        // Set the pager with the PagerSlidingTabStrip
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        // The page margin is 4 dp converted to pixels for this display, for example 8 px at a
        // density of 2.
        pager.setPageMargin(pageMargin);
        // setViewPager reads the tab titles from the pager's adapter, so the adapter has to be set
        // first, as it is above.
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pages of the profile: the profile itself, the threads started by the user
     * and the user's replies.
     */
    public final class ProfilePagerAdapter extends FragmentPagerAdapter {
        /**
         * The order of this array fixes the positions: 0 is the profile, 1 is started by, 2 is
         * replies. getCount uses its length, and getString needs the fragment attached when the
         * adapter is built.
         */
        private final String[] titles = {getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies)};

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public final int getCount() {
            return titles.length;
        }

        /**
         * FragmentPagerAdapter calls this only for a page that is not already in the child
         * fragment manager. Any position other than 1 or 2 gets the profile page.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            if (position == 1) {
                fragment = new ProfilePostsFragment();
                Bundle b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                b.putSerializable("ARG_DISPLAY_MODE", DisplayModes.Mode.StartedBy);
                fragment.setArguments(b);
                // Each page keeps its instance across configuration changes.
                fragment.setRetainInstance(true);
            } else if (position == 2) {
                fragment = new ProfilePostsFragment();
                Bundle b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                b.putSerializable("ARG_DISPLAY_MODE", DisplayModes.Mode.RepliedBy);
                fragment.setArguments(b);
                fragment.setRetainInstance(true);
            } else {
                fragment = new ForumProfileFragment();
                Bundle b = new Bundle();
                b.putLong("ARG_MODULE_ID", moduleId);
                b.putString("ARG_USER_NAME", userName);
                b.putString("ARG_USER_ID", userId);
                fragment.setArguments(b);
                fragment.setRetainInstance(true);
            }
            return fragment;
        }

    }
}
