/*
 * Shows the shop's in-process orders in a paged, pull-to-refresh list, filtered by the activity's
 * current search keyword. onCreateView runs initView and then initData, and that order matters
 * because initData uses the views and adapter that initView sets up. Each load asks ApiController
 * for page 1 and parses the JSON answer on an AsyncTask worker thread. Back on the UI thread it
 * gives the orders to the adapter and tells the adapter whether more pages may follow. A failed
 * first load swaps in the error panel, while a failed swipe refresh only shows a toast and keeps
 * the current list.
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

import com.dalvenix.ships.adapter.ListShipProcessBillingAdapter;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.OnClickItemShipperAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shipper.ShipBilling;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.model.shop.ShopBillingDetail;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.widgets.AmazingListView;

import java.util.ArrayList;

import org.json.JSONException;

public class ListProcessBillingFragment extends Fragment {
    /**
     * Shared by newInstance and onDestroy; being one static field, it caches at most one fragment
     * for the whole process.
     */
    public static ListProcessBillingFragment shipListAllBillingFragment = null;

    /**
     * Returns the cached fragment after the first call, so a second caller gets the same object
     * rather than a fresh one, until it is destroyed.
     */
    public static ListProcessBillingFragment newInstance() {
        if (shipListAllBillingFragment == null)
            shipListAllBillingFragment = new ListProcessBillingFragment();
        return shipListAllBillingFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // newInstance makes a new fragment once this one is gone
        if (shipListAllBillingFragment == this) {
            shipListAllBillingFragment = null;
        }
    }

    MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a MainActivity host, and any other activity throws ClassCastException
        // here. Every later step reaches keySearch, resources and navigation through this field.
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

    AmazingListView lsComposer;
    private SwipeRefreshLayout swipeContainer;
    private ListShipProcessBillingAdapter adapter = null;
    LinearLayout layoutError;
    TextView textViewError;
    Button buttonRefesh;

    /**
     * Looks up and wires the list, adapter, error panel, retry button and swipe container that
     * initData, doRefresh and showError later use, so it must run first for each new view.
     */
    public void initView(View view) {
        lsComposer = (AmazingListView) view.findViewById(R.id.lsComposer);
        lsComposer.setLoadingView(mainActivity.getLayoutInflater().inflate(R.layout.loading_view, null));
        adapter = new ListShipProcessBillingAdapter(mainActivity, new OnClickItemShipperAdapter() {
            @Override
            public void onClickItem(ShopBilling shipBilling) {
                // A row that carries no billing is ignored rather than opening a detail screen.
                if (shipBilling != null) {
                    mainActivity.goToDetailBilling(shipBilling.getId(), false);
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
                initData();
            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                }
            });
            swipeContainer.setColorScheme(R.color.main_blue, R.color.main_blue,
                    R.color.main_blue, R.color.main_blue);
        }
    }

    /**
     * Reloads from page 1 with a size that covers the rows already in the adapter plus one more
     * page. For example, 20 rows shown with a page size of 10 asks for 30.
     */
    public void doRefresh() {
        adapter.setKeyword(mainActivity.keySearch);
        ApiController.doGetListStateOrdersProcess(mainActivity, 1, adapter.getCount() + adapter.getPageSize(), mainActivity.keySearch, new ResponseListener() {
            @Override
            public void processResponse(int error, String content) {
                // A failed refresh only shows a toast and stops the spinner. The list and its data
                // stay as they were, unlike initData, which swaps in the error panel.
                Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.text_error_retry), Toast.LENGTH_SHORT).show();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void processResponse(String response) {
                AsyncTask<String, String, ArrayList<ShopBillingDetail>> asyn = new AsyncTask<String, String, ArrayList<ShopBillingDetail>>() {

                    @Override
                    protected ArrayList<ShopBillingDetail> doInBackground(String... params) {
                        ArrayList<ShopBillingDetail> listShipBilling = null;

                        try {
                            // A JSONException leaves the list null, which onPostExecute treats the
                            // same as an empty answer.
                            listShipBilling = ParserUtility.getListShopBillingDetailFromJson(params[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return listShipBilling;
                    }

                    @Override
                    protected void onPostExecute(
                            ArrayList<ShopBillingDetail> listShipBilling) {
                        super.onPostExecute(listShipBilling);
                        // An empty or unreadable refresh answer leaves the adapter's current data
                        // and page state untouched; only the spinner stops below.
                        if (listShipBilling != null && listShipBilling.size() > 0) {
                            adapter.setData(listShipBilling);
                            // With a positive page size the first test holds for any size, so
                            // divisibility alone decides. For example, 30 rows at page size 10 may
                            // have more pages, while 25 rows marks the end.
                            if (listShipBilling.size() / adapter.getPageSize() >= 0 && listShipBilling.size() % adapter.getPageSize() == 0) {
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

    public void doAcceptBilling(ShipBilling shipBilling) {
        mainActivity.showProgressDialog();
    }


    /**
     * Runs the first load and also backs the retry button. It shows the list with its spinner,
     * hides any error panel left by an earlier failure and requests page 1 with 10 rows for the
     * current keyword.
     */
    public void initData() {
        swipeContainer.setVisibility(View.VISIBLE);
        swipeContainer.setRefreshing(true);
        layoutError.setVisibility(View.GONE);
        adapter.setKeyword(mainActivity.keySearch);
        ApiController.doGetListStateOrdersProcess(mainActivity, 1, 10, mainActivity.keySearch, new ResponseListener() {
            @Override
            public void processResponse(int error, String content) {
                showError(mainActivity.getResources().getString(R.string.text_error_retry));
            }

            @Override
            public void processResponse(String response) {
                processResult(response);
            }
        });
    }

    /**
     * Swaps the list out for the error panel and stops the spinner. The "" + concatenation turns a
     * null message into the text "null".
     */
    public void showError(String error) {
        swipeContainer.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
        layoutError.setVisibility(View.VISIBLE);
        textViewError.setText("" + error);
    }

    private void processResult(String response) {
        AsyncTask<String, String, ArrayList<ShopBillingDetail>> asyn = new AsyncTask<String, String, ArrayList<ShopBillingDetail>>() {

            @Override
            protected ArrayList<ShopBillingDetail> doInBackground(String... params) {
                ArrayList<ShopBillingDetail> listShipBilling = null;
                try {
                    listShipBilling = ParserUtility.getListShopBillingDetailFromJson(params[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return listShipBilling;
            }

            @Override
            protected void onPostExecute(
                    ArrayList<ShopBillingDetail> listShipBilling) {
                super.onPostExecute(listShipBilling);
                // A successful answer hides any error panel left by an earlier failed load and
                // brings the list back.
                if (listShipBilling != null && listShipBilling.size() > 0) {
                    swipeContainer.setVisibility(View.VISIBLE);
                    swipeContainer.setRefreshing(false);
                    layoutError.setVisibility(View.GONE);
                    adapter.setData(listShipBilling);
                    // Fewer rows than a page means nothing more is left. For example, at page size
                    // 10, an answer of 7 rows tells the adapter no pages remain, while exactly 10
                    // keeps it ready for another page.
                    if (listShipBilling.size() < adapter.getPageSize()) {
                        adapter.notifyNoMorePages();
                    } else {
                        adapter.notifyMayHaveMorePages();
                    }
                } else {
                    // No orders clears the adapter and shows the message in the error panel (an
                    // unreadable answer, the retry text). Because that panel hides the list, the
                    // retry button becomes the way back.
                    adapter.clearData();
                    showError(mainActivity.getResources().getString(listShipBilling == null
                            ? R.string.text_error_retry : R.string.alertNoOrderFound));
                    adapter.notifyNoMorePages();
                }
            }
        };

        asyn.execute(response);
    }

    private boolean keyboardShown(View rootView) {

        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }
}
