/*
 * Shows shipping orders in a paged list and fetches each next page from the server when the base
 * adapter asks for one. onNextPageRequested sends the page, pageSize and keyword through
 * ApiController. A successful response is parsed in an AsyncTask and appended to listDisplay, and
 * the adapter then reports whether more pages may follow. A failed request schedules the same page
 * again after a delay. getAmazingView binds each ShipBilling into a recycled row through
 * ViewHolder.
 */
package com.dalvenix.ships.adapter;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.OnClickButtonListener;
import com.dalvenix.ships.interfaces.OnClickItemShipperAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shipper.ShipBilling;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.widgets.BgButtonAcceptView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Class chịu trách nhiệm hiển thị các đơn hàng trong list shipper, tải thêm theo trang
 * 
 */
public class ListShipAllBillingAdapter extends AmazingAdapter {
	/**
	 * Rows on screen. Pages are appended in arrival order, and only setData and clearData remove
	 * rows.
	 */
	ArrayList<ShipBilling> listDisplay = new ArrayList<ShipBilling>();
	/**
	 * Sent to the server as the page size. It is also the threshold for ending paging: a page that
	 * returns fewer items than this is treated as the last one.
	 */
	private int pageSize = 10;
	/**
	 * Search filter sent with every page request. A null value is replaced with an empty string
	 * before sending.
	 */
	private String keyword;
	private int mode;
	public OnClickItemShipperAdapter onClickItemShipperAdapter;
	private FragmentActivity mainHomeActivity;

	public ListShipAllBillingAdapter(FragmentActivity mainHomeActivity, OnClickItemShipperAdapter onClickItemShipperAdapter) {
		this.mainHomeActivity = mainHomeActivity;
		this.onClickItemShipperAdapter = onClickItemShipperAdapter;
	}

	/**
	 * This constructor leaves onClickItemShipperAdapter null until setOnClickItem is called.
	 */
	public ListShipAllBillingAdapter(FragmentActivity mainHomeActivity, ArrayList<ShipBilling> l) {
		this.mainHomeActivity = mainHomeActivity;
		listDisplay.addAll(l);
	}

	public ListShipAllBillingAdapter(FragmentActivity mainHomeActivity, ArrayList<ShipBilling> l, OnClickItemShipperAdapter onClickItemShipperAdapter) {
		this.mainHomeActivity = mainHomeActivity;
		listDisplay.addAll(l);
		this.onClickItemShipperAdapter = onClickItemShipperAdapter;
	}

	/**
	 * Replaces every row with the given list and redraws. It does not reset the page state kept by
	 * the base adapter.
	 */
	public void setData(ArrayList<ShipBilling> l) {
		listDisplay.clear();
		listDisplay.addAll(l);
		notifyDataSetChanged();
	}

	public void setOnClickItem(OnClickItemShipperAdapter onClickItemShipperAdapter) {
		this.onClickItemShipperAdapter = onClickItemShipperAdapter;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void clearData() {
		if (listDisplay != null) {
			listDisplay.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listDisplay != null ? listDisplay.size() : 0;
	}

	@Override
	public ShipBilling getItem(int position) {
		// The position must be between 0 and getCount()-1, because ArrayList.get throws outside
		// that range.
		return listDisplay != null ? listDisplay.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(final int page) {
		if (keyword == null)
			keyword = "";
		Log.e("nextPage", "" + page);

		ApiController.doGetListShipOrders(mainHomeActivity,page,  pageSize, keyword, new ResponseListener() {

			@Override
			public void processResponse(String response) {
				// JSON parsing runs in doInBackground, off the UI thread. onPostExecute runs back
				// on the UI thread, where listDisplay is changed and the list is notified.
				AsyncTask<String, String, ArrayList<ShipBilling>> asyn = new AsyncTask<String, String, ArrayList<ShipBilling>>() {

					@Override
					protected ArrayList<ShipBilling> doInBackground(String... params) {
						ArrayList<ShipBilling> listShipBilling = null;
						try {
							// If parsing throws JSONException, the result stays null, and
							// onPostExecute treats that as the end of paging.
							listShipBilling = ParserUtility.getListShipBillingFromJson(params[0]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return listShipBilling;
					}

					@Override
					protected void onPostExecute(ArrayList<ShipBilling> listShipBilling) {
						super.onPostExecute(listShipBilling);
						if (listShipBilling != null) {
							listDisplay.addAll(listShipBilling);
							notifyDataSetChanged();
							// With pageSize 10, a page of 10 orders keeps paging open, while a
							// page of 4 marks the last page.
							if (listShipBilling.size() < pageSize) {
								notifyNoMorePages();
							} else {
								notifyMayHaveMorePages();
							}
							
						} else {
							notifyNoMorePages();
						}

					}

				};
				asyn.execute(response);

			}

			@Override
			public void processResponse(int error, String content) {
				// retry the same page after 10 seconds
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						timer.cancel(); // one retry a timer, so its thread ends
						// The retry runs on the Timer thread, not the UI thread. While errors
						// continue, it keeps repeating every 10 seconds until the activity is
						// finishing.
						if (!mainHomeActivity.isFinishing()) onNextPageRequested(page);

					}
				};
				// 10000 ms is the 10-second delay before the retry.
				timer.schedule(task, 10000l);
			}
		});
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View res = convertView;
		final ShipBilling shipperBilling = getItem(position);
		ViewHolder holder;
		// Views are looked up and fonts are set only when a row is first inflated. Recycled rows
		// take them from the tag, since the typefaces do not depend on the item.
		if (res == null) {
			res = mainHomeActivity.getLayoutInflater().inflate(R.layout.item_shipper_all_billing, null);
			holder = new ViewHolder();
			holder.textFromName = (TextView) res.findViewById(R.id.textFromName);
			holder.textToName = (TextView) res.findViewById(R.id.textToName);
			holder.txtShipFee = (TextView) res.findViewById(R.id.txtShipFee);
			holder.txtFromPlace = (TextView) res.findViewById(R.id.txtFromPlace);
			holder.txtToPlace = (TextView) res.findViewById(R.id.txtToPlace);
			holder.txtDistance = (TextView) res.findViewById(R.id.txtDistance);
			holder.txtProductFee = (TextView) res.findViewById(R.id.txtProductFee);
			holder.textButtonAccept = (TextView) res.findViewById(R.id.textButtonAccept);
			holder.btnAccept = (BgButtonAcceptView) res.findViewById(R.id.btnAccept);

			// Each string is the name of a font file passed to FontTypeface.getTypecace. Semibold
			// is used for names and amounts, and Regular for addresses and distance.
			holder.textFromName.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.textToName.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipFee.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtFromPlace.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.txtToPlace.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.txtDistance.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.txtProductFee.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.textButtonAccept.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			res.setTag(holder);
		} else {
			holder = (ViewHolder) res.getTag();
		}

		if (shipperBilling != null) {
			// Both fees are formatted with StringUtility.convertIntToString and given a VNĐ
			// suffix. The distance is shown as it is, followed by km.
			holder.txtShipFee.setText(StringUtility.convertIntToString(shipperBilling.getShipFee()) + " VNĐ");
			holder.textFromName.setText(shipperBilling.getFromPlace().getPlaceName());
			// The destination label is the textTo string resource in lower case, a space, then the
			// destination place name.
			holder.textToName.setText(mainHomeActivity.getResources().getString(R.string.textTo).toLowerCase() + " " + shipperBilling.getToPlace().getPlaceName());
			holder.txtFromPlace.setText(shipperBilling.getFromPlace().getPlaceAddress());
			holder.txtToPlace.setText(shipperBilling.getToPlace().getPlaceAddress());
			holder.txtDistance.setText(shipperBilling.getDistance() + " km");
			holder.txtProductFee.setText(StringUtility.convertIntToString(shipperBilling.getPrepaidFee()) + " VNĐ");
			holder.btnAccept.setOnClickButtonListener(new OnClickButtonListener() {

				@Override
				public void onClick() {

				}
			});
		}

		return res;
	}

	/**
	 * Holds the row's views, stored in the row's tag so recycled rows can be bound again without
	 * another lookup.
	 */
	public class ViewHolder {
		public TextView textFromName;
		public TextView textToName;
		public TextView txtShipFee;
		public TextView txtFromPlace;
		public TextView txtToPlace;
		public TextView txtDistance;
		public TextView txtProductFee;
		public TextView textButtonAccept;
		public BgButtonAcceptView btnAccept;

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public int getSectionPosition(int position) {
		return 0;
	}

	public View.OnClickListener onClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}

	};

}
