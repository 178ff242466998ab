/*
 * Hosts the main screen: four tabs backed by a ViewPager of NavigationFragment pages, a floating
 * search button, and a banner ad that is loaded only when premium is not active. Tabs and pager
 * are kept in step both ways: a tab click calls selectTab and moves the pager, and a page change
 * calls selectTab again, while getTabIndex maps button ids to pager positions. Items clicked
 * inside a fragment arrive through onClick(grouptype, groupitem), which opens a video list
 * activity. On first launch it also starts the tutorial, and a stored update flag sends the user
 * to AppUpdateActivity.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.a.a.a.c;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.MusicManager;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.helpers.SecurityHelper;
import com.dratatra.atfaltube.view.fragments.NavigationFragment;
import com.dratatra.atfaltube.view.fragments.OnItemClickListener;

public class NavigationActivity extends AppCompatActivity implements OnItemClickListener {

    /**
     * Used as the log tag for the ad listener messages.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Sizes tabButtons, the adapter's page count and the offscreen limit. It must match the four
     * button ids and the four cases in getItem and getTabIndex.
     */
    private final int tabCount = 4;
    private PreferenceStore preferences;
    private FontManager fontManager;
    /**
     * Cleared in onResume; onPause pauses the music only while this is false.
     */
    private boolean isReturning;

    /**
     * Indexed by pager position: 0 lists, 1 series, 2 channels, 3 classifications.
     */
    private View[] tabButtons;

    private ViewPager pager;
    private LinearLayout tabLayout;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        // Initialize style helper class for setting font
        fontManager = FontManager.getInstance();
        preferences = PreferenceStore.getInstance();

        // The flag is cleared before the tutorial starts, so the tutorial opens only while the
        // stored value is absent or still true.
        if (preferences.getBoolean("is_first_time", true)) {

            preferences.putBoolean("is_first_time", false);

            //Show introduction Activity
            Intent intent = new Intent(this, TutorialActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("tutorial_type", "search");
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // The flag defaults to false, so this branch runs only after something has stored true.
        if (preferences.getBoolean("is_update_required", false)) {
            Intent updateIntent = new Intent(this, AppUpdateActivity.class);
            startActivity(updateIntent);
            finish();
        }

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("floating_search", "button");
                Intent searchIntent = new Intent(NavigationActivity.this, VideosListActivity.class);
                startActivity(searchIntent);
                overridePendingTransition(R.animator.slide_in_up, R.animator.scale_down);
            }
        });

        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        fontManager.applyFont(tabLayout, FontManager.FontType.AHB);

        tabButtons = new View[tabCount];
        tabButtons[0] = findViewById(R.id.btn_lists);
        tabButtons[1] = findViewById(R.id.btn_series);
        tabButtons[2] = findViewById(R.id.btn_channels);
        tabButtons[3] = findViewById(R.id.btn_classifications);

        // One listener is shared by all four tabs. It highlights the tab itself, and
        // onPageSelected also calls selectTab when the page is changed by swiping.
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTabIndex returns 0 for any id it doesn't list, and 0 is the lists tab.
                int index = getTabIndex(view.getId());
                selectTab(index);
                pager.setCurrentItem(index);

                switch (view.getId()) {
                    case R.id.btn_lists:
                        AnalyticsLogger.logSelectContent("lists_fragment", "button");
                        break;
                    case R.id.btn_series:
                        AnalyticsLogger.logSelectContent("series_fragment", "button");
                        break;
                    case R.id.btn_channels:
                        AnalyticsLogger.logSelectContent("channels_fragment", "button");
                        break;
                    case R.id.btn_classifications:
                        AnalyticsLogger.logSelectContent("classification_fragment", "button");
                        break;
                }
            }
        };
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setOnClickListener(tabClickListener);
        }


        // pager is assigned after the tab listener is built, but the listener reads it only when a
        // tab is clicked, so it is set by then.
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new NavigationPagerAdapter(getFragmentManager()));
        // A limit of 4 with four pages keeps every page loaded, so switching tabs does not rebuild
        // fragments.
        pager.setOffscreenPageLimit(tabCount);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Classifications sits at pager index 3.
        pager.setCurrentItem(getTabIndex(R.id.btn_classifications)); // set classifications as the default view

        if (!SecurityHelper.isPremiumActive()) {
            loadAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isReturning) {
            // Pauses the music whenever the screen leaves the foreground; onResume restarts it.
            MusicManager.pauseMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isReturning = false;
        MusicManager.playMusic(this, 1, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the fragments through OnItemClickListener. A "lists" item goes to
     * VideosCursorActivity with only groupitem; every other group type goes to VideosListActivity
     * with both grouptype and groupitem.
     */
    @Override
    public void onClick(String grouptype, String groupitem) {
        Log.d(getClass().getSimpleName(), grouptype + " == " + groupitem);

        Intent intent;

        if ("lists".equals(grouptype)) {
            intent = new Intent(this, VideosCursorActivity.class);
        } else {
            intent = new Intent(this, VideosListActivity.class);
            intent.putExtra("grouptype", grouptype);
        }

        intent.putExtra("groupitem", groupitem);

        startActivity(intent);
        overridePendingTransition(R.animator.slide_in_up, R.animator.scale_down);
    }

    /**
     * Maps a tab button id to its pager position. Any id other than series, channels or
     * classifications gives 0, including btn_lists.
     */
    private int getTabIndex(int tabId) {
        int index = 0;
        switch (tabId) {
            case (R.id.btn_series):
                index = 1;
                break;
            case (R.id.btn_channels):
                index = 2;
                break;
            case (R.id.btn_classifications):
                index = 3;
                break;
        }
        return index;

    }

    /**
     * Clears the selected state on every tab before selecting one, so exactly one tab ends up
     * highlighted; index must be 0 to 3 to fit tabButtons. Each index then runs its own call chain
     * on c with 500 passed in. Index 1 targets the tab's android.R.id.icon child instead of the
     * tab itself.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(false);
        }

        tabButtons[index].setSelected(true);

        switch (index) {
            case (0):
                c.a(tabButtons[index])
                        .j()
                        .a(500)
                        .c();
                break;
            case (1):
                c.a(tabButtons[index].findViewById(android.R.id.icon))
                        .g(0f, 360f)
                        .a(500)
                        .c();
                break;
            case (2):
                c.a(tabButtons[index])
                        .g()
                        .a(500)
                        .c();
                break;
            case (3):
                c.a(tabButtons[index])
                        .f()
                        .a(500)
                        .c();
                break;
        }
    }

    /**
     * Called only when premium is inactive.
     */
    private void loadAd() {

        adView = (AdView) findViewById(R.id.ad_view);

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A64CD9C1C3F8499594EF61B166D83DB9")
                .build();

        // The ad view is made visible only in onAdLoaded. A failed load just logs its error code
        // and leaves the view as the layout set it.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.i(tag, "Ad is loaded!");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(tag, "Ad failed to load! error code: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.i(tag, "Ad is opened!");
            }

            @Override
            public void onAdClosed() {
                Log.i(tag, "Ad is closed!");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(tag, "Ad left application!");
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Builds each page on demand from its position, in the same order as tabButtons. A position
     * outside 0 to 3 returns null.
     */
    public class NavigationPagerAdapter extends FragmentPagerAdapter {

        public NavigationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            NavigationFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = NavigationFragment.newInstance("lists");
                    break;
                case 1:
                    fragment = NavigationFragment.newInstance("series");
                    break;
                case 2:
                    fragment = NavigationFragment.newInstance("channel");
                    break;
                case 3:
                    fragment = NavigationFragment.newInstance("classification");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
