/*
 * Shows the shop's finished orders in a paged list with pull-to-refresh and a retry panel,
 * filtered by the host activity's keySearch and loaded through
 * ApiController.doGetListStateOrdersFinish. onCreateView builds the views in initView and starts
 * initData. processResult parses that reply on a background thread, then fills the adapter or
 * shows an error. doRefresh re-requests all shown rows plus one page and replaces the adapter
 * data, and the static field makes newInstance return one shared fragment until onDestroy clears
 * it.
 */
package com.dalvenix.ships.view.fragment.shop.sub;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.ships.adapter.ListShipFinishBillingAdapter;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.OnClickItemShipperAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.model.shop.ShopBillingDetail;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.widgets.AmazingListView;

import java.util.ArrayList;

import org.json.JSONException;

public class ListFinishBillingFragment extends Fragment {
    LinearLayout layoutError;
    TextView textViewError;
    Button buttonRefesh;
    MainActivity mainActivity;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Shared instance for newInstance; onDestroy clears it only when it is this object.
     */
    public static ListFinishBillingFragment shipListCompleteBillingFragment;
    private ListShipFinishBillingAdapter adapter = null;
    AmazingListView lsComposer;

    /**
     * Every call after the first returns the same instance stored in the static field, until it
     * is destroyed.
     */
    public static ListFinishBillingFragment newInstance() {
        if (shipListCompleteBillingFragment == null) {
            shipListCompleteBillingFragment = new ListFinishBillingFragment();
        }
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
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Any other host activity makes this cast throw; initView and every request use the
        // reference, and they run after attach.
        mainActivity = (MainActivity) activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ship_list_all_billing, container, false);
        initView(view);
        initData();
        return view;
    }

    public void initView(View view) {
        lsComposer = (AmazingListView) view.findViewById(R.id.lsComposer);
        // Shown by the list while it loads a further page.
        lsComposer.setLoadingView(mainActivity.getLayoutInflater().inflate(
                R.layout.loading_view, null));
        adapter = new ListShipFinishBillingAdapter(
                mainActivity, new OnClickItemShipperAdapter() {
            @Override
            public void onClickItem(ShopBilling shipBilling) {
                // A null row is ignored; otherwise only its id and the false flag go to the
                // activity.
                if (shipBilling != null) {
                    mainActivity
                            .goToDetailBilling(shipBilling.getId(), false);
                }
            }
        });
        lsComposer.setAdapter(adapter);

        layoutError = (LinearLayout) view.findViewById(R.id.layoutError);
        textViewError = (TextView) view.findViewById(R.id.errorAlert);
        buttonRefesh = (Button) view.findViewById(R.id.refreshButton);
        buttonRefesh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry repeats the first-page load, which shows the spinner and hides the error
                // panel again.
                initData();
            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Without a swipe container in the layout, no refresh listener or colours are set.
        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                }
            });
            swipeContainer.setColorScheme(R.color.main_blue, R.color.main_blue, R.color.main_blue, R.color.main_blue);
        }
    }

    /**
     * Asks for page 1 with room for every shown row plus one more page, so one reply replaces the
     * list: 10 rows shown and a page size of 10 means 20 are requested.
     */
    public void doRefresh() {
        adapter.setKeyword(mainActivity.keySearch);
        ApiController.doGetListStateOrdersFinish(mainActivity, 1, adapter
                .getCount() + adapter.getPageSize(), mainActivity.keySearch, new ResponseListener() {

            @Override
            public void processResponse(int statusCode, String content) {
                // On failure the existing rows stay; the user sees a toast and the spinner stops.
                Toast.makeText(
                        mainActivity,
                        mainActivity.getResources().getString(
                                R.string.text_error_retry), Toast.LENGTH_SHORT)
                        .show();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void processResponse(String response) {
                // The reply is parsed in doInBackground and applied in onPostExecute on the main
                // thread, where the adapter may be changed.
                AsyncTask<String, String, ArrayList<ShopBillingDetail>> asyn = new AsyncTask<String, String, ArrayList<ShopBillingDetail>>() {

                    @Override
                    protected ArrayList<ShopBillingDetail> doInBackground(
                            String... params) {
                        ArrayList<ShopBillingDetail> listShipBilling = null;
                        try {
                            listShipBilling = ParserUtility
                                    .getListShopBillingDetailFromJson(params[0]);
                        } catch (JSONException e) {
                            // A JSON error is printed and the task returns null.
                            e.printStackTrace();
                        }
                        return listShipBilling;
                    }

                    @Override
                    protected void onPostExecute(
                            ArrayList<ShopBillingDetail> listShipBilling) {
                        super.onPostExecute(listShipBilling);
                        // Null or empty results leave the list as it was and only stop the
                        // spinner.
                        if (listShipBilling != null
                                && listShipBilling.size() > 0) {
                            adapter.setData(listShipBilling);
                            // With a page size of 10, 20 rows divides evenly and lets the adapter
                            // load more, while 13 rows ends paging.
                            if (listShipBilling.size()
                                    / adapter.getPageSize() >= 0
                                    && listShipBilling.size()
                                    % adapter.getPageSize() == 0) {
                                adapter.notifyMayHaveMorePages();
                            } else {
                                adapter.notifyNoMorePages();
                            }
                        }
                        swipeContainer.setRefreshing(false);
                    }
                };
                asyn.execute(response);
            }
        });
    }

    /**
     * Shows the spinner and hides the error panel before asking for one page; the failure callback
     * swaps the list for the retry message.
     */
    public void initData() {
        swipeContainer.setVisibility(View.VISIBLE);
        swipeContainer.setRefreshing(true);
        layoutError.setVisibility(View.GONE);
        adapter.setKeyword(mainActivity.keySearch);
        ApiController.doGetListStateOrdersFinish(mainActivity, 1, adapter
                .getPageSize(), mainActivity.keySearch, new ResponseListener() {

            @Override
            public void processResponse(int statusCode, String content) {
                showError(mainActivity.getResources().getString(
                        R.string.text_error_retry));
            }

            @Override
            public void processResponse(String response) {
                Log.e("responseList", "" + response);
                processResult(response);
            }
        });
    }

    public void showError(String error) {
        swipeContainer.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
        layoutError.setVisibility(View.VISIBLE);
        // Prefixing with the empty string shows a null message as the text "null".
        textViewError.setText("" + error);
    }

    /**
     * Parses the reply off the main thread, then picks between the list and the error panel.
     */
    private void processResult(String response) {
        AsyncTask<String, String, ArrayList<ShopBillingDetail>> asyn = new AsyncTask<String, String, ArrayList<ShopBillingDetail>>() {

            @Override
            protected ArrayList<ShopBillingDetail> doInBackground(
                    String... params) {
                ArrayList<ShopBillingDetail> listShipBilling = null;
                try {
                    listShipBilling = ParserUtility
                            .getListShopBillingDetailFromJson(params[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return listShipBilling;
            }

            @Override
            protected void onPostExecute(
                    ArrayList<ShopBillingDetail> listShipBilling) {
                super.onPostExecute(listShipBilling);
                if (listShipBilling != null && listShipBilling.size() > 0) {
                    swipeContainer.setVisibility(View.VISIBLE);
                    swipeContainer.setRefreshing(false);
                    layoutError.setVisibility(View.GONE);
                    adapter.setData(listShipBilling);
                    // Fewer rows than a page means nothing follows: with a page size of 10, 4 rows
                    // ends paging and 10 rows allows another request.
                    if (listShipBilling.size() < adapter.getPageSize()) {
                        adapter.notifyNoMorePages();
                    } else {
                        adapter.notifyMayHaveMorePages();
                    }
                } else {
                    // A null result from a JSON error shows the retry text, and an empty one shows
                    // the no-orders text; the adapter is then emptied and told no pages remain.
                    showError(mainActivity.getResources().getString(listShipBilling == null
                            ? R.string.text_error_retry : R.string.alertNoOrderFound));
                    adapter.clearData();
                    adapter.notifyNoMorePages();
                }
            }
        };
        asyn.execute(response);
    }
}
