/*
 * Shows a shop's in-progress billing orders as a paged list, with each row giving the route, the
 * fees and the assigned shipper, plus buttons to act on the order or contact the shipper.
 * AmazingAdapter asks for pages through onNextPageRequested, which fetches them with
 * ApiController.doGetListStateOrdersProcess, parses them on a background thread and appends them
 * to listDisplay. loadCount ties each request to the list contents it started from, so a page that
 * arrives after setData or clearData is dropped. Cancelling or finishing an order removes its row
 * once the user closes the confirmation alert, then asks a MainActivity fragment to reload.
 */
package com.dalvenix.ships.adapter;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.DialogListener;
import com.dalvenix.ships.interfaces.OnClickItemShipperAdapter;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shop.ShopBillingDetail;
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

/**
 * Sections are not used: the section and pinned-header overrides return zero, null or do nothing,
 * so the list behaves as one flat section.
 */
public class ListShipProcessBillingAdapter extends AmazingAdapter {

	/**
	 * Backs every count, item lookup and row bind, and page results are appended to it in arrival
	 * order.
	 */
	ArrayList<ShopBillingDetail> listDisplay = new ArrayList<ShopBillingDetail>();
	private MainActivity mainHomeActivity;
	private int mode;
	public OnClickItemShipperAdapter onClickItemShipperAdapter;

	/**
	 * Starts with an empty list, so rows appear only once pages are loaded or setData is called.
	 */
	public ListShipProcessBillingAdapter(MainActivity mainHomeActivity,
			OnClickItemShipperAdapter listener) {
		this.mainHomeActivity = mainHomeActivity;
		this.onClickItemShipperAdapter = listener;
	}

	/**
	 * Leaves onClickItemShipperAdapter null, so tapping a row's billing info does nothing until
	 * setOnClickItem is called.
	 */
	public ListShipProcessBillingAdapter(MainActivity mainHomeActivity,
			ArrayList<ShopBillingDetail> data) {
		this.mainHomeActivity = mainHomeActivity;
		listDisplay.addAll(data);
	}

	public ListShipProcessBillingAdapter(MainActivity mainHomeActivity,
			ArrayList<ShopBillingDetail> data,
			OnClickItemShipperAdapter listener) {
		this.mainHomeActivity = mainHomeActivity;
		listDisplay.addAll(data);
		this.onClickItemShipperAdapter = listener;
	}

	/**
	 * Bumping loadCount first means any page request still in flight is ignored when it returns,
	 * instead of being appended after these rows.
	 */
	public void setData(ArrayList<ShopBillingDetail> data) {
		loadCount++;
		listDisplay.clear();
		listDisplay.addAll(data);
		notifyDataSetChanged();
		// Derives the inherited page counter by integer division, e.g. 25 rows with pageSize 10
		// gives page 2. pageSize must stay above zero here.
		page = data.size() / pageSize;
	}

	public void setOnClickItem(OnClickItemShipperAdapter listener) {
		onClickItemShipperAdapter = listener;
	}

	public OnClickListener onClickButton = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Sent to the server as the page size, and compared with each page's row count to decide
	 * whether more pages may exist.
	 */
	private int pageSize = 10;
	/** Bumped by setData and clearData, so a page asked for before them is dropped. */
	private int loadCount;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Also bumps loadCount, so pages requested before the clear are not added to the emptied list.
	 */
	public void clearData() {
		loadCount++;
		if (listDisplay != null) {
			listDisplay.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (listDisplay != null) {
			return listDisplay.size();
		}
		return 0;
	}

	@Override
	public ShopBillingDetail getItem(int position) {
		if (listDisplay != null) {
			return listDisplay.get(position);
		}
		return null;
	}

	@Override
	protected void onNextPageRequested(final int page) {
		// Captures the current generation. Both the retry and the result handler compare it with
		// loadCount before they act.
		final int load = loadCount;

		// A null keyword is replaced with an empty string before the request, and the field keeps
		// that value afterwards.
		if (keyword == null) {
			keyword = "";
		}

		Log.e("nextPage", "" + page);

		ApiController.doGetListStateOrdersProcess(mainHomeActivity, page, pageSize,
				keyword, new ResponseListener() {

					@Override
					public void processResponse(int serverStatus, String message) {
						// Retry the same page after a delay
						final Timer timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// Cancelling the Timer from inside its own task stops its
								// background thread once this run returns.
								timer.cancel(); // one retry a timer, so its thread ends
								if (!mainHomeActivity.isFinishing() && load == loadCount) onNextPageRequested(page);
							}
						};
						timer.schedule(task, 10 * 1000);
					}

					@Override
					public void processResponse(String data) {
						AsyncTask<String, String, ArrayList<ShopBillingDetail>> asyn = new AsyncTask<String, String, ArrayList<ShopBillingDetail>>() {
							@Override
							protected ArrayList<ShopBillingDetail> doInBackground(String... params) {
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
								// Drops the result if setData or clearData ran after this page was
								// requested, so stale rows are not mixed into the new list.
								if (load != loadCount) return;

								if (listShipBilling != null) {
									listDisplay.addAll(listShipBilling);
									notifyDataSetChanged();
									// A short page ends paging: with pageSize 10, a page of 7 rows
									// calls notifyNoMorePages, while a full page of 10 allows
									// another request.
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

						asyn.execute(data);
					}
				});

	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an id refers to different orders once rows are removed.
		return position;
	}

	@Override
	public View getAmazingView(final int itemPosition, View convertView,
			ViewGroup parent) {
		View res = convertView;
		final int position = itemPosition;
		final ViewHolder holder;
		final ShopBillingDetail shopBillingDetail = getItem(position);
		if (res == null) {
			// Inflated with no parent, so the list attaches the row itself.
			res = mainHomeActivity.getLayoutInflater().inflate(
					R.layout.item_shipper_process_billing, null);

			holder = new ViewHolder();
			holder.textFromName = (TextView) res.findViewById(R.id.textFromName);
			holder.textToName = (TextView) res.findViewById(R.id.textToName);
			holder.txtShipFee = (TextView) res.findViewById(R.id.txtShipFee);
			holder.txtFromPlace = (TextView) res.findViewById(R.id.txtFromPlace);
			holder.txtToPlace = (TextView) res.findViewById(R.id.txtToPlace);
			holder.txtDistance = (TextView) res.findViewById(R.id.txtDistance);
			holder.txtProductFee = (TextView) res
					.findViewById(R.id.txtProductFee);

			holder.txtShipperName = (TextView) res
					.findViewById(R.id.txtShipperName);
			holder.txtShipperPhoneNumber = (TextView) res
					.findViewById(R.id.txtShipperPhoneNumber);
			holder.txtShipperOrders = (TextView) res
					.findViewById(R.id.txtShipperOrders);
			holder.txtShipperLike = (TextView) res
					.findViewById(R.id.txtShipperLike);
			holder.buttonCancel = (RelativeLayout) res
					.findViewById(R.id.btnCancel);
			holder.buttonFinish = (RelativeLayout) res
					.findViewById(R.id.btnFinish);
			holder.iconFavourite = (ImageView) res
					.findViewById(R.id.iconAddFavourite);
			holder.iconPhone = (ImageView) res.findViewById(R.id.iconPhone);
			holder.iconEmail = (ImageView) res.findViewById(R.id.iconEmail);
			holder.layoutBillingInfo = (LinearLayout) res
					.findViewById(R.id.layoutBillingInfo);

			holder.textFromName.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Semibold_0.ttf"));
			holder.textToName.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipFee.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtFromPlace.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Regular_0.ttf"));
			holder.txtToPlace.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Regular_0.ttf"));
			holder.txtDistance.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Regular_0.ttf"));
			holder.txtProductFee.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipperName.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipperPhoneNumber.setTypeface(FontTypeface
					.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.txtShipperOrders.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Regular_0.ttf"));
			holder.txtShipperLike.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
					"Proxima Nova Lg - Regular_0.ttf"));

			// The holder is kept in the view's tag so a recycled row can skip the findViewById
			// calls.
			res.setTag(holder);
		} else {
			holder = (ViewHolder) res.getTag();
		}

		if (shopBillingDetail != null) {
			// Fees go through StringUtility.convertIntToString and get a " VNĐ" suffix. The place
			// and shipper models are read without null checks, so each order is expected to carry
			// all three.
			holder.txtShipFee.setText(StringUtility
					.convertIntToString(shopBillingDetail.getShipFee())
					+ " VNĐ");

			holder.textFromName.setText(shopBillingDetail.getFromPlace().getPlaceName());

			holder.textToName.setText(""
					+ mainHomeActivity.getResources().getString(R.string.textTo)
							.toLowerCase()
					+ " "
					+ shopBillingDetail.getToPlace().getPlaceName());
			holder.txtFromPlace.setText(shopBillingDetail.getFromPlace().getPlaceAddress());
			holder.txtToPlace.setText(shopBillingDetail.getToPlace().getPlaceAddress());
			holder.txtProductFee.setText(""
					+ StringUtility.convertIntToString(shopBillingDetail
							.getPrepaidFee()) + " VNĐ");

			holder.txtShipperName.setText(""
					+ shopBillingDetail.getShipperModel().getFullName());
			holder.txtShipperPhoneNumber.setText(""
					+ mainHomeActivity.getResources().getString(R.string.text_phonenumber)
					+ ": "
					+ shopBillingDetail.getShipperModel().getPhoneNumber());
			holder.txtShipperOrders.setText(""
					+ mainHomeActivity.getResources().getString(R.string.text_done_order_number)
					+ ": " + shopBillingDetail.getShipperModel().getOrders());
			holder.txtShipperLike
					.setText(""
							+ mainHomeActivity.getResources().getString(R.string.text_rate)
							+ ": "
							+ shopBillingDetail.getShipperModel().getLikes()
							+ " likes; "
							+ shopBillingDetail.getShipperModel().getDislike()
							+ " dislikes");
			
			// The icon must be set in both branches, because a recycled row may still show the
			// previous order's state.
			if (shopBillingDetail.getShipperModel().isFavorite()) {
				holder.iconFavourite
						.setImageResource(R.drawable.icon_favourite_on);
			} else {
				holder.iconFavourite
						.setImageResource(R.drawable.icon_favourite_off);
			}

			// Each listener captures this bind's order and position, so a click acts on the order
			// shown now rather than the one the recycled row first held.
			holder.buttonCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onCancel(shopBillingDetail, itemPosition);
				}
			});

			holder.buttonFinish.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onFinish(shopBillingDetail, itemPosition);
				}
			});

			holder.layoutBillingInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickItemShipperAdapter != null) {
						onClickItemShipperAdapter.onClickItem(shopBillingDetail);
					}
				}
			});

			holder.iconFavourite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only adds a favourite. Tapping an icon that is already on does nothing, and
					// a failed request leaves the icon unchanged.
					if (!shopBillingDetail.getShipperModel().isFavorite()) {
						ApiController.doShopAddFavoriteShipper(
								mainHomeActivity, shopBillingDetail
										.getShipperModel().getName(),
								new ResponseListener() {

									@Override
									public void processResponse(
											int serverStatus, String message) {

									}

									@Override
									public void processResponse(String data) {
										// Sets the shipper model's favourite flag locally after
										// the server succeeds, then invalidates the list so the
										// icon is redrawn. The favourites fragment is reloaded
										// only if MainActivity currently holds one.
										shopBillingDetail.getShipperModel()
												.setFavorite(true);
										notifyDataSetInvalidated();
										
										if (mainHomeActivity.listFavouriteFragment != null) {
											mainHomeActivity.listFavouriteFragment.initData();
										}
									}
								});
					}
				}
			});
			
			holder.iconPhone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty phone number gets a toast. Otherwise the number is put into the
					// R.string.textConfirmCall format string, and Utils.callPhone runs only if the
					// user accepts the dialog.
					if (StringUtility.isEmpty(shopBillingDetail.getShipperModel()
							.getPhoneNumber())) {
						Toast.makeText(mainHomeActivity,
								mainHomeActivity.getResources().getString(R.string.alertCannotCallShipper),
								Toast.LENGTH_SHORT).show();
					} else {
						String message = String.format(mainHomeActivity
								.getResources().getString(R.string.textConfirmCall),
								shopBillingDetail.getShipperModel()
										.getPhoneNumber());
						DialogUtility.showDialogConfirm(mainHomeActivity, message,
								new ConfirmListener() {

									@Override
									public void doCancel() {

									}

									@Override
									public void doAccept() {
										Utils.callPhone(
												mainHomeActivity,
												shopBillingDetail.getShipperModel()
														.getPhoneNumber());
									}
								});
					}
				}
			});

			holder.iconEmail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Texting needs the same phone number as calling, so an empty number gets its
					// own toast instead of opening the message screen.
					if (StringUtility.isEmpty(shopBillingDetail.getShipperModel()
							.getPhoneNumber())) {
						Toast.makeText(mainHomeActivity,
								mainHomeActivity.getResources().getString(R.string.alertCannotSMSShipper),
								Toast.LENGTH_SHORT).show();
					} else {
						// Sends an empty message body to the shipper's phone number.
						Utils.sendSMS(mainHomeActivity, "",
								shopBillingDetail.getShipperModel()
										.getPhoneNumber());
					}
				}
			});
		}

		return res;
	}

	/**
	 * The progress dialog shown here is closed in both response branches. The row is not removed
	 * until the user dismisses the success alert, and removal then triggers
	 * shopStateBillingFragment.initCancel.
	 */
	public void onCancel(final ShopBillingDetail shipperBilling, final int position) {
		mainHomeActivity.showProgressDialog();
		ApiController.doShipCancelBill(mainHomeActivity,
				shipperBilling.getId(), new ResponseListener() {

					@Override
					public void processResponse(int serverStatus, String message) {
						// The server's status and message are not shown. Every failure gets the
						// same generic alert with no follow-up action.
						DialogUtility.showDialogAlert(mainHomeActivity, "",
								mainHomeActivity.getResources().getString(R.string.alertActionUnsuccess),
								"", null);
						mainHomeActivity.closeProgressDialog();
					}

					@Override
					public void processResponse(String data) {
						DialogUtility.showDialogAlert(mainHomeActivity, "",
								mainHomeActivity.getResources().getString(R.string.textOrderCanceled),
								"", new DialogListener() {

									@Override
									public void after() {
										// Removes the item itself, since the index captured when
										// the row was bound may have shifted.
										listDisplay.remove(shipperBilling);
										notifyDataSetChanged();
										mainHomeActivity.shopStateBillingFragment.initCancel();
									}
								});
						mainHomeActivity.closeProgressDialog();
					}
				});
	}
	
	/**
	 * Works like onCancel but calls doShipFinishBill, shows the finished text and then calls
	 * initFinish on shopStateBillingFragment.
	 */
	public void onFinish(final ShopBillingDetail shipperBilling, final int position) {
		mainHomeActivity.showProgressDialog();
		ApiController.doShipFinishBill(mainHomeActivity,
				shipperBilling.getId(), new ResponseListener() {

					@Override
					public void processResponse(int serverStatus, String message) {
						DialogUtility.showDialogAlert(mainHomeActivity, "",
								mainHomeActivity.getResources().getString(R.string.alertActionUnsuccess),
								"", null);
						mainHomeActivity.closeProgressDialog();
					}

					@Override
					public void processResponse(String data) {
						DialogUtility.showDialogAlert(mainHomeActivity, "",
								mainHomeActivity.getResources().getString(R.string.textOrderFinished),
								"", new DialogListener() {

									@Override
									public void after() {
										// Removes the order by object rather than by the position
										// captured at bind time. If the order is no longer in
										// listDisplay, nothing is removed.
										listDisplay.remove(shipperBilling);
										notifyDataSetChanged();
										mainHomeActivity.shopStateBillingFragment.initFinish();
									}
								});
						mainHomeActivity.closeProgressDialog();
					}
				});
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	public int getSectionPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	/**
	 * Holds the child views looked up once per inflated row so binds can reuse them. Filled in
	 * getAmazingView and stored in the row's tag.
	 */
	public class ViewHolder {
		public TextView textFromName;
		public TextView textToName;
		public TextView txtShipFee;
		public TextView txtFromPlace;
		public TextView txtToPlace;
		public TextView txtDistance;
		public TextView txtProductFee;
		public TextView txtShipperName;
		public TextView txtShipperPhoneNumber;
		public TextView txtShipperOrders;
		public TextView txtShipperLike;
		public RelativeLayout buttonCancel;
		public RelativeLayout buttonFinish;
		public ImageView iconFavourite;
		public ImageView iconPhone;
		public ImageView iconEmail;
		public LinearLayout layoutBillingInfo;
	}
}
