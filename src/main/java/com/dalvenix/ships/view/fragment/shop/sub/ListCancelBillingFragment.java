/*
 * Shows the shop's cancelled orders in a paged list that the user can pull to refresh, filtered by
 * the search keyword the host activity holds in keySearch. onCreateView wires the views in
 * initView and then calls initData, which asks ApiController for the first page. processResult
 * parses the reply on a background thread, then either fills the adapter or shows the error panel.
 * doRefresh reloads every row already shown plus one more page, and the retry button runs initData
 * again; tapping a row hands its id to the activity's goToDetailBilling.
 */
package com.dalvenix.ships.view.fragment.shop.sub;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.ships.adapter.ListShipCancelBillingAdapter;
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

public class ListCancelBillingFragment extends Fragment {
    LinearLayout layoutError;
    TextView textViewError;
    Button buttonRefesh;
    MainActivity mainActivity;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Holds the instance that newInstance hands out; onDestroy clears it only while it still
     * points at this object, so a newer instance stored there is kept.
     */
    public static ListCancelBillingFragment shipListWaitingBillingFragment;
    private ListShipCancelBillingAdapter adapter = null;
    AmazingListView lsComposer;

    /**
     * All callers share the one instance kept in the static field. Every call after the first
     * returns that same object instead of a new fragment, until it is destroyed.
     */
    public static ListCancelBillingFragment newInstance() {
        if (shipListWaitingBillingFragment == null) {
            shipListWaitingBillingFragment = new ListCancelBillingFragment();
        }
        return shipListWaitingBillingFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // newInstance makes a new fragment once this one is gone
        if (shipListWaitingBillingFragment == this) {
            shipListWaitingBillingFragment = null;
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity; initView and every
        // request use this reference, and onAttach runs before onCreateView.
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
        // The footer view the list shows while a further page is loading.
        lsComposer.setLoadingView(mainActivity.getLayoutInflater().inflate(
                R.layout.loading_view, null));
        adapter = new ListShipCancelBillingAdapter(
                mainActivity, new OnClickItemShipperAdapter() {
            @Override
            public void onClickItem(ShopBilling shipBilling) {
                // Rows without a billing object are ignored; otherwise only the id and the false
                // flag reach the activity.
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
                // Retry runs the same first-page load as opening the fragment, so it hides the
                // error panel and shows the spinner again.
                initData();
            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The refresh listener and colours are set only if the layout holds the swipe container.
        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                }
            });
            // All four spinner colours are the same blue, so the spinner keeps one colour as it
            // turns.
            swipeContainer.setColorScheme(R.color.main_blue, R.color.main_blue, R.color.main_blue, R.color.main_blue);
        }
    }


    /**
     * Requests page 1 sized to cover what is shown plus one page, so the reply replaces the list
     * rather than being appended: with 20 rows and a page size of 10 it asks for 30.
     */
    public void doRefresh() {
        // The adapter gets the same keyword that the request sends.
        adapter.setKeyword(mainActivity.keySearch);
        ApiController.doGetListStateOrdersCancel(mainActivity, 1, adapter
                .getCount() + adapter.getPageSize(), mainActivity.keySearch, new ResponseListener() {

            @Override
            public void processResponse(int statusCode, String content) {
                // A failed refresh only shows a toast and stops the spinner; the rows already in
                // the list stay.
                Toast.makeText(
                        mainActivity,
                        mainActivity.getResources().getString(
                                R.string.text_error_retry), Toast.LENGTH_SHORT)
                        .show();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void processResponse(String response) {
                // Parsing runs in doInBackground off the main thread; onPostExecute runs back on
                // the main thread, where the adapter and views may be changed.
                AsyncTask<String, String, ArrayList<ShopBillingDetail>> asyn = new AsyncTask<String, String, ArrayList<ShopBillingDetail>>() {

                    @Override
                    protected ArrayList<ShopBillingDetail> doInBackground(
                            String... params) {
                        ArrayList<ShopBillingDetail> listShipBilling = null;
                        try {
                            listShipBilling = ParserUtility
                                    .getListShopBillingDetailFromJson(params[0]);
                        } catch (JSONException e) {
                            // A JSON error is printed and yields null, which onPostExecute handles
                            // like an empty reply.
                            e.printStackTrace();
                        }
                        return listShipBilling;
                    }

                    @Override
                    protected void onPostExecute(
                            ArrayList<ShopBillingDetail> listShipBilling) {
                        super.onPostExecute(listShipBilling);
                        // A null or empty result leaves the current rows untouched and only stops
                        // the spinner.
                        if (listShipBilling != null
                                && listShipBilling.size() > 0) {
                            adapter.setData(listShipBilling);
                            // Paging state follows the remainder by the page size: with a page
                            // size of 10, 30 rows is a whole number of pages so more may follow,
                            // while 25 rows marks the end.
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
     * Loads the first page with the spinner showing and the error panel hidden; a failed request
     * puts the retry message in place of the list.
     */
    public void initData() {
        swipeContainer.setVisibility(View.VISIBLE);
        swipeContainer.setRefreshing(true);
        layoutError.setVisibility(View.GONE);
        adapter.setKeyword(mainActivity.keySearch);
        ApiController.doGetListStateOrdersCancel(mainActivity, 1, adapter
                .getPageSize(), mainActivity.keySearch, new ResponseListener() {

            @Override
            public void processResponse(int statusCode, String content) {
                showError(mainActivity.getResources().getString(
                        R.string.text_error_retry));
            }

            @Override
            public void processResponse(String response) {
                processResult(response);
            }
        });
    }

    public void showError(String error) {
        swipeContainer.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
        layoutError.setVisibility(View.VISIBLE);
        // Concatenation with the empty string turns a null message into the text "null" instead of
        // throwing.
        textViewError.setText("" + error);
    }

    /**
     * Uses the same background parsing as the refresh, but here the result decides between showing
     * the list and showing the error panel.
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
                    // A short page means no more rows follow: with a page size of 10, 7 rows ends
                    // paging, while 10 rows lets the adapter ask for more.
                    if (listShipBilling.size() < adapter.getPageSize()) {
                        adapter.notifyNoMorePages();
                    } else {
                        adapter.notifyMayHaveMorePages();
                    }
                } else {
                    // The adapter is emptied before the error panel replaces the list; a null
                    // result from a parse failure shows the retry text, and an empty one shows the
                    // no-orders text.
                    adapter.clearData();
                    showError(mainActivity.getResources().getString(listShipBilling == null
                            ? R.string.text_error_retry : R.string.alertNoOrderFound));
                    adapter.notifyNoMorePages();
                }
            }
        };
        asyn.execute(response);
    }

    // True when the visible frame is shorter than the root view by more than 100dp
    private boolean keyboardShown(View rootView) {

        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // Gap between the root view's bottom and the visible frame's bottom: with a root bottom of
        // 1800px, a frame ending at 1500px and density 2.0, the gap is 300px, above the 200px
        // threshold, so it returns true.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }
}
