/*
 * Shows the shop's inbox as a paged, swipeable list of ShipInbox rows loaded from the server.
 * onCreateView calls initView, which wires the list, adapter, error panel and pull-to-refresh, and
 * then initData, which fetches the first 10 rows. Each server reply is parsed on a background
 * AsyncTask, and the adapter and views are updated back on the UI thread. An empty reply or a
 * failed request hides the list container and shows an error panel whose button reruns initData.
 * Pull-to-refresh (doRefresh) refetches from page 1 enough rows to cover what is shown plus one
 * more page. The host captured in onAttach serves as context and for navigation, so onAttach must
 * run before any view setup.
 */
package com.dalvenix.ships.view.fragment.shop;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.ships.adapter.ShipInboxAdapter;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.OnClickItemDeleteAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shipper.ShipInbox;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.ConfigUtility;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.widgets.SwipeListView;
import com.dalvenix.ships.widgets.SwipeListViewListener;

import java.util.ArrayList;

import org.json.JSONException;

public class InboxFragment extends BaseShopFragment {
    private ShipInboxAdapter listadaptor = null;

    public SwipeListView swipeListView;

    Button buttonRefesh;

    LinearLayout layoutError;

    TextView textViewError;
    /**
     * Wraps the list; initData and showError toggle its visibility against layoutError so that
     * only one of the two is shown.
     */
    private SwipeRefreshLayout swipeContainer;
    MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe, container, false);
        // initView must come first because initData at once uses swipeContainer and layoutError,
        // which initView looks up.
        initView(view);
        initData();
        return view;
    }

    public void initView(View view) {
        swipeListView = (SwipeListView) view.findViewById(R.id.example_lv_list);
        swipeListView.setSwipeMode(3);
        swipeListView.setSwipeActionLeft(0);
        swipeListView.setSwipeActionRight(0);
        // The left offset is the screen width less 80dp in pixels; on a 1080px-wide screen at
        // densityDpi 480, 80dp is 240px, giving an offset of 840.
        swipeListView.setOffsetLeft(ConfigUtility.scrWidth - convertDpToPixel(80.0F));
        swipeListView.setOffsetRight(0F);
        swipeListView.setAnimationTime(0);
        swipeListView.setOpenSingleMode(true);
        listadaptor = new ShipInboxAdapter(mainActivity);
        listadaptor.setOnClickItemDeleteAdapter(new OnClickItemDeleteAdapter() {
            @Override
            public void onClick(int position) {
                // After the adapter reports a delete tap, any row left swiped open is closed.
                swipeListView.closeOpenedItems();
            }
        });
        swipeListView.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onFirstListItem() {

            }

            @Override
            public void onLastListItem() {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {

            }

            @Override
            public void onStartClose(int position, boolean right) {

            }

            @Override
            public void onClickFrontView(int position) {
                ShipInbox shipInbox = listadaptor.getItem(position);
                // Rows whose action is BROADCAST do nothing on tap; every other row opens the
                // billing detail of the order it tells of.
                if (shipInbox != null && !shipInbox.getAction().equals("BROADCAST")) {
                    mainActivity.goToDetailBilling(shipInbox.getOrderId(), false);
                }
            }

            @Override
            public void onClickBackView(int position) {

            }

            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            @Override
            public void onOpened(int position, boolean toRight) {

            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                return 0;
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {

            }

            @Override
            public void onChoiceStarted() {

            }

            @Override
            public void onChoiceEnded() {

            }
        });
        swipeListView.setAdapter(listadaptor);
        layoutError = (LinearLayout) view.findViewById(R.id.layoutError);
        textViewError = (TextView) view.findViewById(R.id.errorAlert);
        buttonRefesh = (Button) view.findViewById(R.id.refreshButton);
        buttonRefesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the full first-page load, which also brings the list container back
                // from the error state.
                initData();
            }
        });
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The refresh listener and colors are set only when the inflated layout has this
        // container.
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

    public void doRefresh() {
        // Requests page 1 with a size of current count plus one page, so a single call reloads
        // every shown row and one page more; with 10 rows shown and a page size of 10 it asks for
        // 20.
        ApiController.doGetListInbox(mainActivity, 1, listadaptor.getCount() + listadaptor.getPageSize(), new ResponseListener() {
            @Override
            public void processResponse(int error, String Content) {
                // A failed refresh only shows a toast and stops the spinner, leaving the rows
                // already shown in place.
                Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.text_error_retry), Toast.LENGTH_SHORT).show();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void processResponse(String Content) {
                // Parsing runs in doInBackground off the UI thread; onPostExecute runs on the UI
                // thread, where the adapter and views may be touched.
                AsyncTask<String, String, ArrayList<ShipInbox>> asyn = new AsyncTask<String, String, ArrayList<ShipInbox>>() {
                    @Override
                    protected ArrayList<ShipInbox> doInBackground(String... params) {
                        ArrayList<ShipInbox> listShipBilling = null;
                        try {
                            listShipBilling = ParserUtility.getListShipInboxFromJson(params[0]);
                        } catch (JSONException e) {
                            // A JSON failure leaves the result null, which onPostExecute treats
                            // the same as no data.
                            e.printStackTrace();
                        }
                        return listShipBilling;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ShipInbox> listShipBilling) {
                        super.onPostExecute(listShipBilling);
                        // An empty or unparseable refresh keeps the current rows; only the spinner
                        // is stopped below.
                        if (listShipBilling != null && listShipBilling.size() > 0) {
                            listadaptor.setData(listShipBilling);
                            // More pages are assumed only when the row count is an exact multiple
                            // of the page size; with a page size of 10, 20 rows may have more and
                            // 15 rows have none.
                            if ((listShipBilling.size() / listadaptor.getPageSize()) >= 0 && (listShipBilling.size() % listadaptor.getPageSize()) == 0) {
                                listadaptor.notifyMayHaveMorePages();
                            } else {
                                listadaptor.notifyNoMorePages();
                            }
                        }
                        // The spinner is stopped whether or not new data arrived.
                        swipeContainer.setRefreshing(false);
                    }
                };
                asyn.execute(Content);
            }
        });
    }

    public void initData() {
        // Shows the list with its spinner and hides the error panel before the request, so a retry
        // from the error state looks like a fresh load.
        swipeContainer.setVisibility(View.VISIBLE);
        swipeContainer.setRefreshing(true);
        layoutError.setVisibility(View.GONE);
        // The first load always asks for page 1 with 10 rows.
        ApiController.doGetListInbox(mainActivity, 1, 10, new ResponseListener() {
            @Override
            public void processResponse(int error, String Content) {
                // A failed first load replaces the list with the error panel and its retry button.
                showError(mainActivity.getResources().getString(R.string.text_error_retry));
            }

            @Override
            public void processResponse(String Content) {
                AsyncTask<String, String, ArrayList<ShipInbox>> asyn = new AsyncTask<String, String, ArrayList<ShipInbox>>() {
                    @Override
                    protected ArrayList<ShipInbox> doInBackground(String... params) {
                        ArrayList<ShipInbox> listShipBilling = null;
                        try {
                            listShipBilling = ParserUtility.getListShipInboxFromJson(params[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return listShipBilling;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ShipInbox> listShipBilling) {
                        super.onPostExecute(listShipBilling);
                        if (listShipBilling != null && listShipBilling.size() > 0) {
                            swipeContainer.setVisibility(View.VISIBLE);
                            swipeContainer.setRefreshing(false);
                            layoutError.setVisibility(View.GONE);
                            listadaptor.setData(listShipBilling);
                            // Fewer than 10 rows means the first page was not full, so paging
                            // stops; exactly 10 may be followed by more.
                            if (listShipBilling.size() < 10) {
                                listadaptor.notifyNoMorePages();
                            } else {
                                listadaptor.notifyMayHaveMorePages();
                            }
                        } else {
                            // An empty or unparseable reply is shown as the empty-inbox message
                            // rather than the retry error, and paging is stopped.
                            showError(mainActivity.getResources().getString(R.string.textInboxEmpty));
                            listadaptor.notifyNoMorePages();
                        }
                    }
                };
                asyn.execute(Content);
            }
        });
    }

    public void showError(String error) {
        // Hides the list and stops its spinner, so only the error panel and its refresh button
        // remain visible.
        swipeContainer.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
        layoutError.setVisibility(View.VISIBLE);
        // String concatenation turns a null argument into the text "null" rather than throwing.
        textViewError.setText("" + error);
    }

    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels are dp times densityDpi over 160; 80dp at 320 dpi gives 160px, and the cast drops
        // any fraction.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }
}
