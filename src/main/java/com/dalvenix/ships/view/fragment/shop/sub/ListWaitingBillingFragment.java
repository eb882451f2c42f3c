/*
 * Shows the shop's waiting orders as an expandable list whose groups are orders and whose children
 * are the shippers tied to each order. initData requests the first 10 orders, and processResult
 * parses them on an AsyncTask worker before showing one of the error panel, the create-bill prompt
 * or the list. Expanding or collapsing a group puts a placeholder child in place and fetches that
 * order's shippers. The result, or a second placeholder on failure, then replaces it. A loading
 * footer is added or removed through the adapter's page callbacks, and footerViewAttached records
 * whether it is currently on the list.
 */
package com.dalvenix.ships.view.fragment.shop.sub;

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
import com.dalvenix.ships.view.fragment.shop.BaseShopFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class ListWaitingBillingFragment extends BaseShopFragment{

	LinearLayout layoutLoading;
	LinearLayout layoutError;
	TextView textViewError;
	LinearLayout layoutCreateBill;
	Button buttonRefresh;
	ExpandableListView expListview;
	MainActivity mainActivity;
	ShopAdapter listAdapter;
	View listFooter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Requires a MainActivity host, since the cast fails for any other activity. Navigation,
		// resources and API calls all go through this field.
		mainActivity = (MainActivity) activity;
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
		initData();
		return view;
	}

	/**
	 * Builds the footer, adapter and every listener that initData and the callbacks rely on, so it
	 * must run before initData for each new view.
	 */
	public void initView(View view) {
		layoutLoading = (LinearLayout) view.findViewById(R.id.layoutLoading);
		layoutError = (LinearLayout) view.findViewById(R.id.layoutError);
		layoutCreateBill = (LinearLayout) view
				.findViewById(R.id.layoutCreateBill);
		layoutCreateBill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.goToCreateBill();
			}
		});
		// Inflated once per view and reused, so each later add or remove acts on this same footer
		// object.
		listFooter = mainActivity.getLayoutInflater().inflate(R.layout.loading_view, null);
		// a new view's list holds no footer yet
		footerViewAttached = false;
		expListview = (ExpandableListView) view.findViewById(R.id.lvExp);
		listAdapter = new ShopAdapter(mainActivity);
		listAdapter.setNotifyHasMorePages(new NotifyHasMorePages() {
			@Override
			public void notifyNoMorePages() {
				if (listFooter != null) {
					expListview.removeFooterView(listFooter);
				}
				footerViewAttached = false;
			}

			@Override
			public void mayHasMorePages() {
				// The flag keeps repeated may-have-more calls from adding a second copy of the
				// footer.
				if (!footerViewAttached && listFooter != null) {
					expListview.addFooterView(listFooter);
					footerViewAttached = true;
				}

			}
		});
		expListview.setAdapter(listAdapter);
		listAdapter.setOnClickShopGroupListener(new OnClickShopGroupListener() {

			@Override
			public void onClickGroup(final int groupPosition, boolean isExpanded) {
				ShopBilling shopBillingModel = listAdapter.getGroup(groupPosition);
				ArrayList<ShipperModel> listShipper = listAdapter.getListShipperData(groupPosition);

				// The group's child list is edited in place. It is cleared and given one
				// ShipperModel built with 1 before the request, so the group shows that single
				// child until the answer arrives.
				listShipper.clear();

				listShipper.add(new ShipperModel(1));

				listAdapter.notifyDataSetChanged();

				// Each click toggles the group, and the shippers are fetched again whether it is
				// opening or closing.
				if (!isExpanded) {
					expListview.expandGroup(groupPosition, true);

				} else {
					expListview.collapseGroup(groupPosition);
				}
				ApiController.doGetListShipperByOrderId(mainActivity, shopBillingModel.getId(), new ResponseListener() {
					@Override
					public void processResponse(int error, String content) {
						// On a request error the child list becomes a single ShipperModel built
						// with 2, the same child shown below for an empty or unreadable answer.
						ArrayList<ShipperModel> listShipper = listAdapter.getListShipperData(groupPosition);

						listShipper.clear();
						ShipperModel shipperModel = new ShipperModel(2);
						listShipper.add(shipperModel);

						listAdapter.notifyDataSetChanged();
					}

					@Override
					public void processResponse(String response) {
						AsyncTask<String, String, ArrayList<ShipperModel>> asyn = new AsyncTask<String, String, ArrayList<ShipperModel>>() {

							@Override
							protected ArrayList<ShipperModel> doInBackground(String... params) {
								ArrayList<ShipperModel> listBilling = null;

								try {
									// Both a NullPointerException and a JSONException end with
									// null, which onPostExecute handles like an empty answer.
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
							protected void onPostExecute(ArrayList<ShipperModel> listBilling) {
								super.onPostExecute(listBilling);

								if (listBilling == null || listBilling.isEmpty()) {

									ArrayList<ShipperModel> listShipper = listAdapter.getListShipperData(groupPosition);

									listShipper.clear();

									ShipperModel shipperModel = new ShipperModel(2);
									listShipper.add(shipperModel);

									listAdapter.notifyDataSetChanged();

								} else {

									// A non-empty answer replaces the children at the group
									// position captured when the group was clicked.
									listAdapter.replaceChildData(groupPosition, listBilling);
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
			public void onClickShopChild(ShopBilling shopBilling, ShipperModel shipperModel) {
				// Logs the tapped shipper's name, then opens the enrollment detail for that order
				// and shipper.
				Log.e("Shipper ", "" + shipperModel.getName());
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

	/**
	 * True only while listFooter is on the list. The page callbacks set it, and initView resets it
	 * for each new view.
	 */
	boolean footerViewAttached;
	
	public boolean isLoadingViewVisible() {
		return footerViewAttached;		
	}
	
	public void reloadData() {
		
	}
	
	/**
	 * Shows only the loading panel and asks for page 1 with 10 orders and an empty keyword. The
	 * retry button calls it again.
	 */
	public void initData() {
		layoutLoading.setVisibility(View.VISIBLE);
		layoutCreateBill.setVisibility(View.GONE);
		layoutError.setVisibility(View.GONE);
		expListview.setVisibility(View.GONE);
		ApiController.doGetListShopOrders(mainActivity, 1, 10, "", new ResponseListener() {
			
			@Override
			public void processResponse(int error, String content) {
				showError(mainActivity.getResources().getString(R.string.text_error_retry));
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
			protected ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> doInBackground(String... params) {
				ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> listBilling = null;
				
				try {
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
			protected void onPostExecute(ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> listBilling) {
				super.onPostExecute(listBilling);
				// An empty result shows the create-bill prompt; an unparsable one, the error panel.
				if (listBilling != null && !listBilling.isEmpty()) {
					
					layoutLoading.setVisibility(View.GONE);
					layoutError.setVisibility(View.GONE);
					layoutCreateBill.setVisibility(View.GONE);

					expListview.setVisibility(View.VISIBLE);
					listAdapter.setListData(listBilling);
					// With a positive page size the first test holds for any size, so divisibility
					// alone decides. For example, 10 orders at page size 10 adds the loading
					// footer, while 7 removes it.
					if (listBilling.size() / listAdapter.getPageSize() >= 0 && listBilling.size() % listAdapter.getPageSize() == 0) {
						listAdapter.notifyMayHasMorePages();
					}
					else
						listAdapter.notifyNoMorePages();
					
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
	
	/**
	 * Hides the loading view, the create-bill prompt and the list, so only the error message and
	 * its retry button remain.
	 */
	public void showError(String error) {
		layoutLoading.setVisibility(View.GONE);
		layoutCreateBill.setVisibility(View.GONE);
		layoutError.setVisibility(View.VISIBLE);
		expListview.setVisibility(View.GONE);
		textViewError.setText(error);
	}

	public void addBilling(Pair<ShopBilling, ArrayList<ShipperModel>> billingModel) {
		// The first order added to an empty list hides the create-bill prompt and the loading view
		// and shows the list, and any error panel of an earlier failed load goes.
		if (listAdapter.getGroupCount() == 0) {
			layoutCreateBill.setVisibility(View.GONE);
			layoutLoading.setVisibility(View.GONE);
			layoutError.setVisibility(View.GONE);
			expListview.setVisibility(View.VISIBLE);
		}
		listAdapter.addData(billingModel);
	}

	@Override
	public boolean onKeyBack() {
		// Returns false for every back press.
		return false;
	}
}
