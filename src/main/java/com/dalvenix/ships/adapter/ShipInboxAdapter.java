/*
 * Shows inbox notifications in an endless-scroll list, paging through AmazingAdapter.
 * onNextPageRequested fetches a page, parses it in an AsyncTask, appends it, and signals whether
 * more may follow; a failed fetch is retried after ten seconds. Each row shows a fixed title, how
 * long ago the notice arrived and its message, and the detail hint is hidden for BROADCAST
 * actions. Tapping a row's delete area stores its position in curItemPicked and sends a delete
 * request behind a progress dialog. On success, that position is removed and reported to an
 * optional listener.
 */
package com.dalvenix.ships.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.OnClickItemDeleteAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.request.DeleteNotification;
import com.dalvenix.ships.model.shipper.ShipInbox;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.Utils;
import com.dalvenix.ships.view.activity.shop.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ShipInboxAdapter extends AmazingAdapter {
	/**
	 * This is null until the list-taking constructor or setData creates it. getCount reports 0 and
	 * getItem returns null while it is null.
	 */
	private List<ShipInbox> listShipInbox = null;
	private MainActivity shipperHomeScreen;
	private OnClickItemDeleteAdapter onClickItemDeleteAdapter;
	/**
	 * Set to the row position on each delete tap, and read back by removeCurPickedItem and the
	 * listener when that request succeeds.
	 */
	private int curItemPicked;
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * This is the page size requested from the server, and also the threshold below which paging
	 * stops. For example, with 10, a parsed page of 6 items ends paging.
	 */
	private int pageSize = 10;

	public ShipInboxAdapter(MainActivity context) {
		super();
		this.shipperHomeScreen = context;
	}

	/**
	 * The rows are copied into a new ArrayList, so later changes to appsList's membership do not
	 * affect the adapter.
	 */
	public ShipInboxAdapter(MainActivity context, final List<ShipInbox> appsList) {
		super();
		this.shipperHomeScreen = context;
		listShipInbox = new ArrayList<ShipInbox>();
		listShipInbox.addAll(appsList);
	}


	/**
	 * Creates the list on first use, then replaces all rows and redraws.
	 */
	public void setData(ArrayList<ShipInbox> list) {
		if (listShipInbox == null)
			listShipInbox = new ArrayList<ShipInbox>();
		listShipInbox.clear();
		listShipInbox.addAll(list);
		notifyDataSetChanged();
	}

	public void setOnClickItemDeleteAdapter(OnClickItemDeleteAdapter onClickItemDeleteAdapter) {
		this.onClickItemDeleteAdapter = onClickItemDeleteAdapter;
	}

	public void clearData() {
		if (listShipInbox != null) {
			listShipInbox.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listShipInbox != null ? listShipInbox.size() : 0;
	}

	@Override
	public ShipInbox getItem(int position) {
		return listShipInbox != null ? listShipInbox.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Using the position as the id means ids are not stable across deletions.
		return position;
	}

	@Override
	public View getAmazingView(final int p, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) shipperHomeScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_swipe_list_shipper_inbox, null);
			viewHolder.txtShopName = (TextView) view.findViewById(R.id.txtShopName);
			viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			viewHolder.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
			viewHolder.txtClickDetail = (TextView) view.findViewById(R.id.txtClickDetail);
			viewHolder.txtShopName.setTypeface(FontTypeface.getTypecace(shipperHomeScreen, "Roboto-Bold.ttf"));
			viewHolder.txtMessage.setTypeface(FontTypeface.getTypecace(shipperHomeScreen, "Roboto-Regular.ttf"));
			viewHolder.txtTime.setTypeface(FontTypeface.getTypecace(shipperHomeScreen, "Roboto-Bold.ttf"));
			viewHolder.txtClickDetail.setTypeface(FontTypeface.getTypecace(shipperHomeScreen, "Roboto-Italic.ttf"));
			viewHolder.deleteLayout = (RelativeLayout) view.findViewById(R.id.deleteLayout);
			viewHolder.txtDelete = (TextView) viewHolder.deleteLayout.findViewById(R.id.txtDelete);
			viewHolder.txtDelete.setTypeface(FontTypeface.getTypecace(shipperHomeScreen, "Proxima Nova Lg - Semibold_0.ttf"));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Reads the list directly rather than through getItem.
		final ShipInbox data = listShipInbox.get(p);
		if (data != null) {
			viewHolder.txtShopName.setText(shipperHomeScreen.getResources().getString(R.string.notify));
			// Elapsed seconds are the current time in seconds minus getTimeInbox, which is treated
			// as Unix seconds. For example, a notice at 940 seen at 1000 passes 60 to
			// Utils.getTimeFromTimeStamp, followed by the "before" string.
			viewHolder.txtTime.setText(Utils.getTimeFromTimeStamp(System.currentTimeMillis() / 1000 - data.getTimeInbox()) + " " + shipperHomeScreen.getResources().getString(R.string.before));
			viewHolder.txtMessage.setText(data.getAlertMessage());
			// Both branches set the visibility, because a recycled row may still carry the state
			// of a previous item.
			if (data.getAction().equals("BROADCAST")) {
				viewHolder.txtClickDetail.setVisibility(View.GONE);
			} else {
				viewHolder.txtClickDetail.setVisibility(View.VISIBLE);
			}
			// This is rebound on every bind, capturing this row's p and data, so a recycled row
			// deletes its current notification.
			viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					curItemPicked = p;
					DeleteNotification deleteNotification = new DeleteNotification();
					// The notification id is sent as a string request parameter.
					deleteNotification.setRequsetParams(data.getId()+"");
					// The progress dialog is closed in both the success and the failure callback.
					shipperHomeScreen.showProgressDialog();
					ApiController.doDeleteRequest(shipperHomeScreen, deleteNotification, new ResponseListener() {
						@Override
						public void processResponse(String response) {
							// The row is removed before the listener runs, and the listener
							// receives the same curItemPicked position.
							removeCurPickedItem();
							if (onClickItemDeleteAdapter != null) {
								onClickItemDeleteAdapter.onClick(curItemPicked);
							}
							shipperHomeScreen.closeProgressDialog();
						}

						@Override
						public void processResponse(int error, String content) {
							Toast.makeText(shipperHomeScreen, shipperHomeScreen.getResources().getString(R.string.alertActionUnsuccess), Toast.LENGTH_SHORT).show();
							shipperHomeScreen.closeProgressDialog();
						}
					});
				}
			});
		}
		return view;
	}

	/**
	 * An out-of-range position removes nothing but still redraws. For example, with 3 rows and
	 * curItemPicked 3, the list is left as it was.
	 */
	public void removeCurPickedItem() {
		if (listShipInbox != null && curItemPicked < listShipInbox.size())
			listShipInbox.remove(curItemPicked);
		notifyDataSetChanged();
	}

	@Override
	protected void onNextPageRequested(final int page) {
		// Requests the given page with pageSize items. The response reaches one of the two
		// processResponse overloads below.
		ApiController.doGetListInbox(shipperHomeScreen, page, pageSize, new ResponseListener() {

			@Override
			public void processResponse(String response) {
				AsyncTask<String, String, ArrayList<ShipInbox>> asyn = new AsyncTask<String, String, ArrayList<ShipInbox>>() {

					@Override
					protected ArrayList<ShipInbox> doInBackground(String... params) {
						ArrayList<ShipInbox> listShipBilling = null;
						try {
							// If a JSONException occurs, the result stays null, which
							// onPostExecute treats as no more pages.
							listShipBilling = ParserUtility.getListShipInboxFromJson(params[0]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return listShipBilling;
					}

					@Override
					protected void onPostExecute(ArrayList<ShipInbox> listShipBilling) {
						super.onPostExecute(listShipBilling);
						if (listShipBilling != null) {
							listShipInbox.addAll(listShipBilling);
							notifyDataSetChanged();
							// A page shorter than pageSize ends paging, while a full page lets the
							// base class request the next one.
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
				// Each failure creates its own Timer thread. The retry then calls
				// onNextPageRequested from that thread after ten seconds, unless the activity is
				// finishing.
				final Timer t = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Retry the same page
						t.cancel(); // one retry a timer, so its thread ends
						if (!shipperHomeScreen.isFinishing()) onNextPageRequested(page);
					}
				};
				t.schedule(task, 10000l); // ten seconds
			}
		});
	}

	/**
	 * Holds the row's looked-up views and typefaced text fields, and is stored as the row's tag
	 * for reuse.
	 */
	public class ViewHolder {
		public TextView txtShopName;
		public TextView txtMessage;
		public TextView txtTime;
		public TextView txtClickDetail;
		public RelativeLayout deleteLayout;
		public TextView txtDelete;


	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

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
}
