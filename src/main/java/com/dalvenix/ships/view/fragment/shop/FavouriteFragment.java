/*
 * Favourite-shipper list screen with pull-to-refresh, paging through the adapter, and an error
 * panel that replaces the list on failure or when nothing comes back. onCreateView runs initView,
 * which wires the list, the retry button and the swipe handler, then initData fetches the first
 * page. Responses are parsed on an AsyncTask, and onPostExecute fills the adapter and sets its
 * more-pages state on the main thread. newInstance hands back one shared static instance until
 * that instance is destroyed.
 */
package com.dalvenix.ships.view.fragment.shop;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.ships.adapter.ListShipperFavouriteAdapter;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.OnClickItemShipperAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.widgets.AmazingListView;

import java.util.ArrayList;

import org.json.JSONException;

public class FavouriteFragment extends BaseShopFragment {
    /**
     * Shared instance returned by newInstance; onDestroy clears it only when it still points at
     * the fragment being destroyed.
     */
    public static FavouriteFragment shipListCompleteBillingFragment;
    AmazingListView lsComposer;
    LinearLayout layoutError;
    TextView textViewError;
    Button buttonRefesh;
    MainActivity mainActivity;
    private ListShipperFavouriteAdapter adapter = null;
    private SwipeRefreshLayout swipeContainer;

    public static FavouriteFragment newInstance() {
        // The first call creates the fragment, and later calls return the same object until
        // onDestroy clears the field.
        if (shipListCompleteBillingFragment == null)
            shipListCompleteBillingFragment = new FavouriteFragment();
        return shipListCompleteBillingFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // newInstance makes a new fragment once this one is gone
        if (shipListCompleteBillingFragment == this) {
            shipListCompleteBillingFragment = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // initView, initData and the error text all read from this activity, so the host must be a
        // MainActivity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_shipper_favourite,
                container, false);
        // initView must run first because initData uses the swipe container, the error panel and
        // the adapter it creates.
        initView(view);
        initData();

        return view;
    }

    public void initView(View view) {
        lsComposer = (AmazingListView) view.findViewById(R.id.lsComposer);
        // The list shows this inflated view while it waits for a further page.
        lsComposer.setLoadingView(mainActivity.getLayoutInflater().inflate(
                R.layout.loading_view, null));
        // The item-click callback is empty, so tapping a row does nothing here.
        adapter = new ListShipperFavouriteAdapter(mainActivity, new OnClickItemShipperAdapter() {
            @Override
            public void onClickItem(ShopBilling shipBilling) {
            }
        });
        lsComposer.setAdapter(adapter);
        layoutError = (LinearLayout) view.findViewById(R.id.layoutError);
        textViewError = (TextView) view.findViewById(R.id.errorAlert);
        buttonRefesh = (Button) view.findViewById(R.id.refreshButton);
        buttonRefesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error panel runs the same first-page load as the initial one.
                initData();
            }
        });


        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The null check lets a layout without the container skip swipe refresh, but initData and
        // showError use the container without a check.
        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                }
            });
            swipeContainer.setColorScheme(R.color.main_blue,
                    R.color.main_blue, R.color.main_blue, R.color.main_blue);
        }
    }

    public void doRefresh() {
        // Asks for page 1 with enough rows to cover everything shown plus one page; for example,
        // with 20 rows shown and a page size of 10 it requests 30, so a refresh keeps what was
        // already loaded.
        ApiController.doGetListFavorites(mainActivity, 1, adapter.getCount() + adapter.getPageSize(), new ResponseListener() {
            @Override
            public void processResponse(int error, String content) {
                showError(mainActivity.getResources().getString(R.string.text_error_retry));
                // showError already stops the spinner; this repeats it.
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void processResponse(String response) {
                Log.e("response", "" + response);
                // Parsing runs on a background thread; a JSONException leaves the result null,
                // which is then shown as the empty message.
                AsyncTask<String, String, ArrayList<ShipperModel>> asyn = new AsyncTask<String, String, ArrayList<ShipperModel>>() {

                    @Override
                    protected ArrayList<ShipperModel> doInBackground(
                            String... params) {
                        ArrayList<ShipperModel> listShipBilling = null;
                        try {
                            listShipBilling = ParserUtility
                                    .getListShipperByOrderId(params[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return listShipBilling;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ShipperModel> listShipBilling) {
                        super.onPostExecute(listShipBilling);
                        if (listShipBilling != null && listShipBilling.size() > 0) {
                            adapter.setData(listShipBilling);

                            // The division test always passes for a positive page size, so only
                            // the remainder decides: with a page size of 10, 30 rows may have more
                            // pages, while 27 rows mean no more.
                            if (listShipBilling.size() / adapter.getPageSize() >= 0 && listShipBilling.size() % adapter.getPageSize() == 0) {
                                adapter.notifyMayHaveMorePages();
                            } else
                                adapter.notifyNoMorePages();

                        } else {
                            // An empty or failed parse on refresh swaps the list for the
                            // empty-favourites message.
                            showError(mainActivity.getResources().getString(
                                    R.string.textFavoriteShipperEmpty));
                        }
                        // Runs on every result, so the spinner stops on both the filled path and
                        // the empty path.
                        swipeContainer.setRefreshing(false);
                    }

                };
                asyn.execute(response);
            }
        });
    }


    public void initData() {
        // Shows the list and its spinner and hides any earlier error before the request goes out.
        swipeContainer.setVisibility(View.VISIBLE);
        swipeContainer.setRefreshing(true);
        layoutError.setVisibility(View.GONE);
        // The search keyword comes from the activity, so a new keyword is applied only when
        // initData runs.
        adapter.setKeyword(mainActivity.keySearch);
        // Fetches only the first page, one page-size of rows, which processResult then puts in
        // place of the adapter's data.
        ApiController.doGetListFavorites(mainActivity, 1, adapter.getPageSize(), new ResponseListener() {
            @Override
            public void processResponse(int error, String content) {
                showError(mainActivity.getResources().getString(R.string.text_error_retry));
            }

            @Override
            public void processResponse(String response) {
                Log.e("responseFavorite", "" + response);
                processResult(response);
            }
        });
    }


    /**
     * Hides the list and the spinner and shows the message; the "" + turns a null message into the
     * text "null" instead of failing.
     */
    public void showError(String error) {
        swipeContainer.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
        layoutError.setVisibility(View.VISIBLE);
        textViewError.setText("" + error);
    }

    private void processResult(String response) {
        // Same background parse as in doRefresh, but with a different rule for deciding whether
        // more pages exist.
        AsyncTask<String, String, ArrayList<ShipperModel>> asyn = new AsyncTask<String, String, ArrayList<ShipperModel>>() {

            @Override
            protected ArrayList<ShipperModel> doInBackground(
                    String... params) {
                ArrayList<ShipperModel> listShipBilling = null;
                try {
                    listShipBilling = ParserUtility
                            .getListShipperByOrderId(params[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return listShipBilling;
            }

            @Override
            protected void onPostExecute(ArrayList<ShipperModel> listShipBilling) {
                super.onPostExecute(listShipBilling);
                // A non-empty result makes the list visible again, in case an earlier error had
                // hidden it.
                if (listShipBilling != null && listShipBilling.size() > 0) {
                    swipeContainer.setVisibility(View.VISIBLE);
                    swipeContainer.setRefreshing(false);
                    layoutError.setVisibility(View.GONE);
                    adapter.setData(listShipBilling);
                    // A short first page ends paging; with a page size of 10, 7 rows mean no more
                    // pages, while exactly 10 rows may have more.
                    if (listShipBilling.size() < adapter.getPageSize())
                        adapter.notifyNoMorePages();
                    else
                        adapter.notifyMayHaveMorePages();
                } else {
                    // Showing the empty message also stops paging so the list does not ask for
                    // further pages.
                    showError(mainActivity.getResources().getString(
                            R.string.textFavoriteShipperEmpty));
                    adapter.notifyNoMorePages();
                }
            }

        };
        asyn.execute(response);
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }
}
