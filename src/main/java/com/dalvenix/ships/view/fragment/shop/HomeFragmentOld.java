/*
 * Lists a shop's orders in an expandable list, with each order as a group and the shippers linked
 * to it as children. initData asks for the first page of orders, and processResult parses them on
 * a background AsyncTask. The result then shows the list, an empty-state create-bill prompt or an
 * error panel. Tapping a group shows a loading row and fetches the shippers for that order, then
 * puts the result or a marker row in its place. A loading footer is added or removed through the
 * adapter's NotifyHasMorePages callbacks, and footerViewAttached tracks whether it is on the list.
 * addBilling lets the host insert a new order into the shown list.
 */
package com.dalvenix.ships.view.fragment.shop;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.ships.adapter.ShopAdapter;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.NotifyHasMorePages;
import com.dalvenix.ships.interfaces.OnClickShopChildListener;
import com.dalvenix.ships.interfaces.OnClickShopGroupListener;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.view.activity.shop.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class HomeFragmentOld extends BaseShopFragment {

    MainActivity mainActivity;
    ExpandableListView expListview;
    ShopAdapter listAdapter;
    LinearLayout layoutLoading;
    LinearLayout layoutError;
    LinearLayout layoutCreateBill;
    Button buttonRefresh;

    TextView textViewError;
    View listFooter;
    /**
     * True while listFooter is on the list. It keeps the footer from being added twice and is what
     * isLoadingViewVisible reports.
     */
    boolean footerViewAttached;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity, because this reference is used for navigation, inflation
        // and the API calls.
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        initView(view);
        // Views are bound before the first request, because initData and the response handlers
        // change their visibility.
        initData();
        return view;
    }

    public void initView(View view) {
        layoutLoading = (LinearLayout) view.findViewById(R.id.layoutLoading);
        layoutError = (LinearLayout) view.findViewById(R.id.layoutError);
        layoutCreateBill = (LinearLayout) view.findViewById(R.id.layoutCreateBill);
        layoutCreateBill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.goToCreateBill();
            }
        });
        // The footer is inflated once and reused, so each add and remove refers to the same view.
        listFooter = mainActivity.getLayoutInflater().inflate(R.layout.loading_view, null);
        expListview = (ExpandableListView) view.findViewById(R.id.lvExp);
        listAdapter = new ShopAdapter(mainActivity);
        listAdapter.setNotifyHasMorePages(new NotifyHasMorePages() {
            @Override
            public void notifyNoMorePages() {
                if (listFooter != null) {
                    // Removing the footer when no more pages are expected leaves the list ending
                    // at its last order.
                    expListview.removeFooterView(listFooter);
                }
                footerViewAttached = false;

            }

            @Override
            public void mayHasMorePages() {
                // The flag check makes repeated mayHasMorePages calls add the footer only once.
                if (!footerViewAttached) {
                    if (listFooter != null) {
                        expListview.addFooterView(listFooter);
                        footerViewAttached = true;
                    }
                }
            }
        });
        expListview.setAdapter(listAdapter);

        listAdapter.setOnClickShopGroupListener(new OnClickShopGroupListener() {

            @Override
            public void onClickGroup(final int groupPosition,
                                     final boolean isExpanded) {
                ShopBilling shopBilling = listAdapter.getGroup(groupPosition);
                ArrayList<ShipperModel> listShipper = listAdapter
                        .getListShipperData(groupPosition);
                listShipper.clear();

                // placeholder row shown while the shippers are loading
                ShipperModel shipperModel = new ShipperModel(1);
                listShipper.add(shipperModel);
                listAdapter.notifyDataSetChanged();
                // A closed group is expanded and an open one is collapsed, but the shipper request
                // below is sent in both cases.
                if (!isExpanded)
                    expListview.expandGroup(groupPosition, true);
                else {
                    expListview.collapseGroup(groupPosition);
                }

                // The response handlers capture groupPosition and write their result to that
                // position when it arrives.
                ApiController.doGetListShipperByOrderId(mainActivity,
                        shopBilling.getId(), new ResponseListener() {

                    @Override
                    public void processResponse(int error, String content) {
                        ArrayList<ShipperModel> listShipper = listAdapter
                                .getListShipperData(groupPosition);
                        listShipper.clear();

                        // On a request error the loading row is swapped for a different marker
                        // row, ShipperModel(2), so the group stops showing the loading state.
                        ShipperModel shipperModel = new ShipperModel(2);
                        listShipper.add(shipperModel);
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void processResponse(String response) {
                        AsyncTask<String, String, ArrayList<ShipperModel>> asyn = new AsyncTask<String, String, ArrayList<ShipperModel>>() {

                            @Override
                            protected ArrayList<ShipperModel> doInBackground(
                                    String... params) {

                                ArrayList<ShipperModel> listBilling = null;
                                try {
                                    // If the parser throws either exception, listBilling is still
                                    // null when returned, so onPostExecute treats both cases like
                                    // an empty result.
                                    listBilling = ParserUtility.getListShipperByOrderId(params[0]);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    return null;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return listBilling;
                            }

                            @Override
                            protected void onPostExecute(
                                    ArrayList<ShipperModel> listBilling) {
                                super.onPostExecute(listBilling);
                                // A non-empty list replaces the group's children, while a null or
                                // empty list shows the same marker row as a request error.
                                if (listBilling != null
                                        && !listBilling.isEmpty()) {
                                    listAdapter.replaceChildData(groupPosition,
                                            listBilling);
                                } else {
                                    ArrayList<ShipperModel> listShipper = listAdapter
                                            .getListShipperData(groupPosition);
                                    listShipper.clear();

                                    ShipperModel shipperModel = new ShipperModel(2);
                                    listShipper.add(shipperModel);
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        };
                        asyn.execute(response);
                    }
                });

            }
        });

        listAdapter.setOnClickShopChildListener(new OnClickShopChildListener() {

            @Override
            public void onClickShopChild(ShopBilling shopBilling,
                                         ShipperModel shipperModel) {
                Log.e("Shipper ", "" + shipperModel.getName());
                // Tapping a shipper row passes the order id and the shipper id to the host's
                // detail screen.
                mainActivity.goToDetailEnroll(shopBilling.getId(), shipperModel.getId(), false);
            }
        });

        textViewError = (TextView) view.findViewById(R.id.errorAlert);
        buttonRefresh = (Button) view.findViewById(R.id.refreshButton);
        buttonRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    public boolean isLoadingViewVisible() {
        // True only after mayHasMorePages attached the footer and until notifyNoMorePages removes
        // it.
        return footerViewAttached;
    }

    public void reloadData() {
    }

    public void initData() {
        layoutLoading.setVisibility(View.VISIBLE);
        layoutCreateBill.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
        expListview.setVisibility(View.GONE);
        // Each load, the refresh button included, starts over from page 1 with 10 orders per page,
        // and setListData then replaces the groups already shown.
        ApiController.doGetListShopOrders(mainActivity, 1, 10, "",
                new ResponseListener() {

                    @Override
                    public void processResponse(int error, String content) {
                        showError("Có lỗi xảy ra!");
                    }

                    @Override
                    public void processResponse(String response) {
                        Log.e("Response ", "response " + response);

                        processResult(response);
                    }
                });
    }

    private void processResult(String response) {

        AsyncTask<String, String, ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>>> asyn = new AsyncTask<String, String, ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>>>() {

            @Override
            protected ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> doInBackground(
                    String... params) {
                ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> listBilling = null;
                try {
                    // Either exception leaves listBilling null, and onPostExecute shows a null
                    // result as the error panel.
                    listBilling = ParserUtility.getListShopBillingFromJSON(params[0]);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return listBilling;
            }

            @Override
            protected void onPostExecute(
                    ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> listBilling) {
                super.onPostExecute(listBilling);
                // An empty result is not an error: the create-bill prompt replaces the list. A
                // null result from a parse failure shows the error panel.
                if (listBilling != null && !listBilling.isEmpty()) {
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.GONE);
                    layoutCreateBill.setVisibility(View.GONE);
                    expListview.setVisibility(View.VISIBLE);

                    listAdapter.setListData(listBilling);

                    // A full page suggests more may follow. With a page size of 10, 10 or 20
                    // orders attach the footer, while 7 orders remove it. An empty result never
                    // reaches this branch, so the size here is at least 1.
                    if (listBilling.size() / listAdapter.getPageSize() >= 0
                            && listBilling.size() % listAdapter.getPageSize() == 0) {
                        listAdapter.notifyMayHasMorePages();
                    } else {
                        listAdapter.notifyNoMorePages();
                    }
                } else if (listBilling == null) {
                    showError(mainActivity.getResources().getString(R.string.text_error_retry));
                } else {
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.GONE);
                    layoutCreateBill.setVisibility(View.VISIBLE);
                    expListview.setVisibility(View.GONE);

                }
            }
        };
        asyn.execute(response);
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }

    public void showError(String error) {
        layoutLoading.setVisibility(View.GONE);
        layoutCreateBill.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        expListview.setVisibility(View.GONE);
        textViewError.setText(error);
    }

    public void addBilling(Pair<ShopBilling, ArrayList<ShipperModel>> billingModel) {
        // With no groups, the create-bill prompt or another panel was showing in place of the
        // list, so the list is made visible before the first order is added.
        if (listAdapter.getGroupCount() == 0) {
            layoutCreateBill.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);
            expListview.setVisibility(View.VISIBLE);
        }
        listAdapter.addData(billingModel);
    }
}
