/*
 * Lists a shop's favourite shippers in an endless-scroll list, loading pages from the server
 * through AmazingAdapter's paging hook. onNextPageRequested fetches one page, parses it on a
 * background AsyncTask, appends it to listDisplay, and then tells the base class whether more
 * pages may follow. A failed fetch retries the same page ten seconds later. Each row shows the
 * shipper's name and phone, and wires three icons: cancel removes the favourite on the server and
 * then from the list, phone asks for confirmation and then calls, and the email icon sends an SMS.
 */
package com.dalvenix.ships.adapter;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.OnClickItemShipperAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.utils.Utils;
import com.dalvenix.ships.view.activity.shop.MainActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ListShipperFavouriteAdapter extends AmazingAdapter {

	/**
	 * Backing rows in display order: pages are appended to it, setData replaces it and clearData
	 * empties it. getCount and getItem read only this list.
	 */
	ArrayList<ShipperModel> listDisplay = new ArrayList<ShipperModel>();
	private MainActivity mainHomeActivity;
	public OnClickItemShipperAdapter onClickItemShipperAdapter;
	private int mode;
	private String keyword;
	/**
	 * Serves as both the size requested per page and the end-of-data threshold. With 10, a page
	 * that parses to 7 shippers stops paging, while one with 10 lets the base class ask for the
	 * next page.
	 */
	private int pageSize = 10;

	public ListShipperFavouriteAdapter(MainActivity mainHomeActivity, OnClickItemShipperAdapter onClickItemShipperAdapter) {
		super();
		this.mainHomeActivity = mainHomeActivity;
		this.onClickItemShipperAdapter = onClickItemShipperAdapter;
	}

	/**
	 * addAll copies the references into the adapter's own list, so adding to or removing from l
	 * later does not change the rows. The ShipperModel objects themselves are shared, and
	 * onClickItemShipperAdapter stays null with this constructor.
	 */
	public ListShipperFavouriteAdapter(MainActivity mainHomeActivity, ArrayList<ShipperModel> l) {
		super();
		this.mainHomeActivity = mainHomeActivity;
		listDisplay.addAll(l);
	}

	public ListShipperFavouriteAdapter(MainActivity mainHomeActivity, ArrayList<ShipperModel> l, OnClickItemShipperAdapter onClickItemShipperAdapter) {
		super();
		this.mainHomeActivity = mainHomeActivity;
		listDisplay.addAll(l);
		this.onClickItemShipperAdapter = onClickItemShipperAdapter;
	}

	/**
	 * Replaces every row in one step and redraws; it does not tell the base class anything about
	 * paging.
	 */
	public void setData(ArrayList<ShipperModel> l) {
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
	public ShipperModel getItem(int position) {
		return listDisplay != null ? listDisplay.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when a row above is removed.
		return position;
	}

	@Override
	protected void onNextPageRequested(final int page) {
		Log.e("nextPage", "" + page);
		// Asks the server for this page and pageSize. The response arrives in one of the two
		// processResponse overloads: a body string on success, or an error code and content on
		// failure.
		ApiController.doGetListFavorites(mainHomeActivity, page, pageSize, new ResponseListener() {

			@Override
			public void processResponse(String response) {
				// Parsing runs on a background thread. onPostExecute runs back on the UI thread,
				// which is where listDisplay is changed and the adapter is notified.
				AsyncTask<String, String, ArrayList<ShipperModel>> asyn = new AsyncTask<String, String, ArrayList<ShipperModel>>() {

					@Override
					protected ArrayList<ShipperModel> doInBackground(String... params) {
						ArrayList<ShipperModel> listShipBilling = null;
						try {
							// If a JSONException occurs, the result stays null, and onPostExecute
							// treats that as the end of paging.
							listShipBilling = ParserUtility.getListShipperByOrderId(params[0]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return listShipBilling;
					}

					@Override
					protected void onPostExecute(ArrayList<ShipperModel> listShipBilling) {
						super.onPostExecute(listShipBilling);
						if (listShipBilling != null) {
							listDisplay.addAll(listShipBilling);
							notifyDataSetChanged();
							// A short page means the server has no more. For example, with
							// pageSize 10 and 4 parsed shippers, notifyNoMorePages is called,
							// while exactly 10 gives notifyMayHaveMorePages.
							if (listShipBilling.size() < pageSize) {
								notifyNoMorePages();
							} else {
								notifyMayHaveMorePages();
							}
						} else {
							// An unparsable response stops paging instead of being retried.
							notifyNoMorePages();
						}
					}
				};
				asyn.execute(response);
			}

			@Override
			public void processResponse(int error, String content) {
				// A new Timer, with its own thread, is created for every failed fetch. The retry
				// therefore calls onNextPageRequested from that timer thread, not from the UI
				// thread.
				final Timer t = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Retry the same page
						t.cancel(); // one retry a timer, so its thread ends
						// The isFinishing check keeps a closing activity from starting another
						// request.
						if (!mainHomeActivity.isFinishing()) onNextPageRequested(page);
					}
				};
				t.schedule(task, 10000l); // ten seconds
			}
		});
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView txtShipperName;
		public TextView txtShipperPhoneNumber;
		public ImageView iconPhone;
		public ImageView iconEmail;
		public ImageView iconCancel;

	}

	public View.OnClickListener onClickButton = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};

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

	public int getSectionPosition(int position) {
		return 0;
	}

	@Override
	public View getAmazingView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View res = convertView;
		final ShipperModel shipperModel = getItem(position);
		if (res == null) {
			// Fonts are set only here, at inflation, because a recycled row keeps the typefaces it
			// was given.
			res = mainHomeActivity.getLayoutInflater().inflate(R.layout.item_shipper_favourite, null);
			holder = new ViewHolder();
			holder.txtShipperName = (TextView) res.findViewById(R.id.txtShipperName);
			holder.txtShipperPhoneNumber = (TextView) res.findViewById(R.id.txtShipperPhoneNumber);
			holder.iconPhone = (ImageView) res.findViewById(R.id.iconPhone);
			holder.iconEmail = (ImageView) res.findViewById(R.id.iconEmail);
			holder.iconCancel = (ImageView) res.findViewById(R.id.iconCancel);
			holder.txtShipperName.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipperPhoneNumber.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			res.setTag(holder);
		} else {
			holder = (ViewHolder) res.getTag();
		}
		// If getItem returns null, a recycled row keeps the text and listeners from its previous
		// shipper.
		if (shipperModel != null) {
			holder.txtShipperName.setText(shipperModel.getFullName());
			// An empty phone is shown as the label followed by ": N/A".
			holder.txtShipperPhoneNumber.setText(mainHomeActivity.getResources().getString(R.string.text_phonenumber) + ": " + (StringUtility.isEmpty(shipperModel.getPhone()) ? "N/A" : shipperModel.getPhone()));
			// Listeners are set again on every bind, so that a recycled row acts on the shipper it
			// now shows; each one captures the final shipperModel.
			holder.iconCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Remove favourite on server
					ApiController.doShopRemoveFavoriteShipper(mainHomeActivity, shipperModel.getId(), new ResponseListener() {

						@Override
						public void processResponse(String response) {
							// Removes this row's shipper, after the server has confirmed the removal;
							// its position may have shifted since the row was bound.
							listDisplay.remove(shipperModel);
							notifyDataSetChanged();
							Toast.makeText(mainHomeActivity, mainHomeActivity.getResources().getString(R.string.alertActionSuccess), Toast.LENGTH_SHORT).show();
							// The billing fragment, when it exists, is refreshed so it reflects
							// the removed favourite.
							if (mainHomeActivity.shopStateBillingFragment != null) {
								mainHomeActivity.shopStateBillingFragment.refresh();
							}

							// When the last favourite is removed, the fragment shows the
							// empty-favourites message in place of the list.
							if (listDisplay.size() == 0) {
								mainHomeActivity.listFavouriteFragment.showError(mainHomeActivity.getResources().getString(R.string.textFavoriteShipperEmpty));
							}
						}

						@Override
						public void processResponse(int error, String content) {
							// On failure only a toast is shown; the row stays in the list.
							Toast.makeText(mainHomeActivity, mainHomeActivity.getResources().getString(R.string.alertActionUnsuccess), Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			holder.iconPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a phone number, only a toast appears. Otherwise a confirmation
					// dialog is shown, and the call is placed only from doAccept; cancel does
					// nothing.
					if (StringUtility.isEmpty(shipperModel.getPhone())) {
						Toast.makeText(mainHomeActivity, mainHomeActivity.getResources().getString(R.string.alertCannotCallShipper), Toast.LENGTH_SHORT).show();
					} else {
						String message = String.format(mainHomeActivity.getResources().getString(R.string.textConfirmCall), shipperModel.getPhone());
						DialogUtility.showDialogConfirm(mainHomeActivity, message, new ConfirmListener() {
							@Override
							public void doCancel() {

							}

							@Override
							public void doAccept() {
								Utils.callPhone(mainHomeActivity, shipperModel.getPhone());
							}
						});
					}
				}
			});
			holder.iconEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This icon is gated on the phone number, not an email. It passes an empty
					// string and the phone to Utils.sendSMS.
					if (StringUtility.isEmpty(shipperModel.getPhone())) {
						Toast.makeText(mainHomeActivity, mainHomeActivity.getResources().getString(R.string.alertCannotSMSShipper), Toast.LENGTH_SHORT).show();
					} else {
						Utils.sendSMS(mainHomeActivity, "", shipperModel.getPhone());
					}
				}
			});
		}
		return res;
	}
}
