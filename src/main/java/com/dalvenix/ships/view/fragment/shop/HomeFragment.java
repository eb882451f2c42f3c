/*
 * Hosts two tabbed pages in a pager driven by a TabPageIndicator: a shipper map and a list of
 * pending orders. onCreateView reads the tab titles from string resources into the static CONTENT
 * array. The inner adapter takes its page count and titles from that array, so CONTENT must be
 * filled before initView attaches the adapter. The two page fragments are held in public fields,
 * and the adapter reuses them when they are set and creates them when they are not.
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
import com.dalvenix.ships.view.fragment.shop.sub.ListWaitingBillingFragment;
import com.dalvenix.ships.view.fragment.shop.sub.ShipMapFragment;
import com.dalvenix.ships.widgets.CustomViewPager;
import com.viewpagerindicator.TabPageIndicator;

public class HomeFragment extends BaseShopFragment {

    private static String[] CONTENT;
    private int currentPage;
    CustomViewPager pager;
    MainActivity mainActivity;

    public ListWaitingBillingFragment shipListWaitingBillingFragment;
    public ShipMapFragment shipMapFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_home, container, false);
        // Two titles mean two pages, and getCount and getPageTitle both read this array.
        CONTENT = new String[]{mainActivity.getResources().getString(R.string.titleShipperArround),
                mainActivity.getResources().getString(R.string.titlePendingOrder)};
        initView(view);
        return view;
    }

    public void initView(View view) {
        // The pages live in this fragment's child manager, which brings them back into a
        // recreated view.
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
        pager = (CustomViewPager) view.findViewById(R.id.pager);
        // The adapter is set before the indicator is linked below, because the indicator builds
        // its tabs from the pager's adapter.
        pager.setAdapter(adapter);
        pager.setPagingEnabled(false);
        // currentPage goes back to the first page for each new view and then follows each
        // onPageSelected call.
        currentPage = 0;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // A recreated view keeps the pages it had.
        if (shipMapFragment == null) {
            shipMapFragment = new ShipMapFragment();
            shipListWaitingBillingFragment = new ListWaitingBillingFragment();
        }

    }


    class GoogleMusicAdapter extends FragmentPagerAdapter {

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives the map page and position 1 the pending-order list. Any other position
         * returns null, and getCount keeps the pager to two positions because it returns
         * CONTENT.length.
         */
        @Override
        public Fragment getItem(int position) {
            BaseShopFragment fragment = null;
            switch (position) {
                case 0:
                    // A field that initView or an earlier call already set is handed back, so the
                    // pager and the public field refer to the same instance.
                    if (shipMapFragment != null) {
                        fragment = shipMapFragment;
                    } else {
                        shipMapFragment = new ShipMapFragment();
                        fragment = shipMapFragment;
                    }

                    break;
                case 1:

                    if (shipListWaitingBillingFragment != null) {
                        fragment = shipListWaitingBillingFragment;
                    } else {
                        shipListWaitingBillingFragment = new ListWaitingBillingFragment();
                        fragment = shipListWaitingBillingFragment;
                    }
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array, and the title is shown in upper case;
            // for example, position 1 reads the pending-order title.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }

}
