/*
 * Shop billing screen: a three-tab pager whose tab titles are the running, finish and cancel
 * strings, with one list fragment per tab. onCreateView loads the titles, then initView wires the
 * pager, the tab indicator and the three sub-fragments, which are created once and reused across
 * rebuilt views. currentPage follows the selected tab, so doSearch reloads only the visible list,
 * while refresh and the init methods call initData on specific lists. The host activity must be a
 * MainActivity.
 */
package com.dalvenix.ships.view.fragment.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.fragment.shop.sub.ListCancelBillingFragment;
import com.dalvenix.ships.view.fragment.shop.sub.ListFinishBillingFragment;
import com.dalvenix.ships.view.fragment.shop.sub.ListProcessBillingFragment;
import com.viewpagerindicator.TabPageIndicator;

public class BillingFragment extends BaseShopFragment {
    /**
     * Static, so every instance shares one title array; it is rebuilt in each onCreateView, and
     * the adapter's getCount and getPageTitle need it filled first.
     */
    private static String[] CONTENT;
    public ListProcessBillingFragment shipListProcessBillingFragment;
    public ListFinishBillingFragment shipListCompleteBillingFragment;
    public ListCancelBillingFragment shipListCancelBillingFragment;
    MainActivity mainActivity;
    ViewPager pager;
    /**
     * Index of the selected tab (0 running, 1 finish, 2 cancel), kept in step by the indicator's
     * page listener.
     */
    private int currentPage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ship_billing_review, container, false);
        // Built before initView because the pager adapter takes its tab count and titles from this
        // array.
        CONTENT = new String[]{
                mainActivity.getResources().getString(R.string.titleRunning),
                mainActivity.getResources().getString(R.string.titleFinish),
                mainActivity.getResources().getString(R.string.titleCancel)
        };
        initView(view);
        return view;
    }

    public void initView(View view) {
        // The tab pages live in this fragment's child manager, which brings them back into a
        // recreated view.
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(
                getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.pagerReview);
        pager.setAdapter(adapter);
        // Each view creation resets the tracked tab to the first one.
        currentPage = NEXT;
        TabPageIndicator indicator = (TabPageIndicator) view
                .findViewById(R.id.indicatorReview);
        indicator.setViewPager(pager);
        // The listener is set on the indicator rather than on the pager, because the indicator
        // takes over the pager's page-change callback.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
        // These must be set before the pager asks getItem for a page. getItem returns null for any
        // tab still unset. A recreated view keeps the pages it had.
        if (shipListProcessBillingFragment == null) {
            shipListProcessBillingFragment = new ListProcessBillingFragment();
            shipListCompleteBillingFragment = new ListFinishBillingFragment();
            shipListCancelBillingFragment = new ListCancelBillingFragment();
        }
    }

    public void doSearch(String keyword) {
        // For example, on the cancel tab (position 2) only the cancel list reloads; any value
        // outside 0–2 reloads nothing. The keyword argument is not passed on.
        switch (currentPage) {
            case 0:
                shipListProcessBillingFragment.initData();
                break;
            case 1:
                shipListCompleteBillingFragment.initData();
                break;
            case 2:
                shipListCancelBillingFragment.initData();
                break;
        }
    }

    public void initProcess() {
        if (shipListProcessBillingFragment != null)
            shipListProcessBillingFragment.initData();
    }

    public void initFinish() {
        if (shipListCompleteBillingFragment != null)
            shipListCompleteBillingFragment.initData();
    }

    public void initCancel() {
        if (shipListCancelBillingFragment != null)
            shipListCancelBillingFragment.initData();
    }

    /**
     * Reloads all three lists; the null checks cover calls made before initView has created them.
     */
    public void refresh() {
        if (shipListProcessBillingFragment != null)
            shipListProcessBillingFragment.initData();
        if (shipListCompleteBillingFragment != null)
            shipListCompleteBillingFragment.initData();
        if (shipListCancelBillingFragment != null)
            shipListCancelBillingFragment.initData();
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }

    /**
     * Serves the three stored sub-fragments by tab position instead of making new ones.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–2 yield null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = shipListProcessBillingFragment;
                    break;
                case 1:
                    fragment = shipListCompleteBillingFragment;
                    break;
                case 2:
                    fragment = shipListCancelBillingFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; with three titles, position 4 maps to
            // index 1, and the title is upper-cased.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // This is 3 once onCreateView has filled the titles; the array is null before that.
            return CONTENT.length;
        }
    }
}
