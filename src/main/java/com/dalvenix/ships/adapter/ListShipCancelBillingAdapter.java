/*
 * Backs a paged list of ShopBillingDetail rows loaded through
 * ApiController.doGetListStateOrdersCancel, each row showing the route, ship fee and shipper, with
 * actions to recreate the bill, like, dislike or favourite the shipper, and call or text them.
 * Pages arrive through onNextPageRequested, which requests one page, parses the JSON on an
 * AsyncTask and appends the rows on the UI thread, or retries the same page 10 seconds after a
 * failure. setData and clearData replace the rows and bump loadCount; every request captures that
 * counter so answers and retries for an older load are ignored. Like, dislike and favourite change
 * the shared row model only after the server succeeds, then redraw the list.
 */
package com.dalvenix.ships.adapter;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.OnClickButtonListener;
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
import com.dalvenix.ships.widgets.BgButtonAcceptView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ListShipCancelBillingAdapter extends AmazingAdapter {

	/**
	 * Supplies the inflater, resources and API context, opens the bill-creation screen, refreshes
	 * the favourite list, and its isFinishing state stops pending retries.
	 */
	private MainActivity mainHomeActivity;

	/**
	 * Rows in display order; pages are appended here and setData replaces them, so positions index
	 * straight into this list.
	 */
	ArrayList<ShopBillingDetail> listDisplay = new ArrayList<ShopBillingDetail>();

	/**
	 * May stay null, for example after the two-argument list constructor; the row tap checks for
	 * null before calling it.
	 */
	public OnClickItemShipperAdapter onClickItemShipperAdapter;

	public View.OnClickListener onClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private int mode;

	private String keyword;

	/**
	 * Used both as the request size and as the end-of-data test: a page shorter than this stops
	 * further requests.
	 */
	private int pageSize = 10;
	/** Bumped by setData and clearData, so a page asked for before them is dropped. */
	private int loadCount;

	/**
	 * Starts with no rows, so the list is filled only by page requests.
	 */
	public ListShipCancelBillingAdapter(MainActivity mainHomeActivity, OnClickItemShipperAdapter onClickItemShipperAdapter) {
		super();
		this.mainHomeActivity = mainHomeActivity;
		this.onClickItemShipperAdapter = onClickItemShipperAdapter;
	}

	/**
	 * Copies the given rows into the adapter's own list but sets no item listener, so taps on the
	 * billing info do nothing until setOnClickItem is called.
	 */
	public ListShipCancelBillingAdapter(MainActivity mainHomeActivity, ArrayList<ShopBillingDetail> listItem) {
		super();
		this.mainHomeActivity = mainHomeActivity;
		this.listDisplay.addAll(listItem);
	}

	public ListShipCancelBillingAdapter(MainActivity mainHomeActivity, ArrayList<ShopBillingDetail> listItem, OnClickItemShipperAdapter onClickItemShipperAdapter) {
		super();
		this.mainHomeActivity = mainHomeActivity;
		this.listDisplay.addAll(listItem);
		this.onClickItemShipperAdapter = onClickItemShipperAdapter;
	}

	public void setData(ArrayList<ShopBillingDetail> listItem) {
		// Bumped before the rows change, so a page still in flight for the previous load is
		// dropped instead of being appended after the new rows.
		loadCount++;
		this.listDisplay.clear();
		this.listDisplay.addAll(listItem);
		notifyDataSetChanged();
		// the full pages held, so the next page follows the new rows
		page = listItem.size() / pageSize;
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
		// Bumped so a pending page or scheduled retry from before the clear cannot add rows to the
		// emptied list.
		loadCount++;
		if (listDisplay != null)
			listDisplay.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listDisplay != null ? listDisplay.size() : 0;
	}

	@Override
	public ShopBillingDetail getItem(int position) {
		return listDisplay != null ? listDisplay.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Section support is stubbed: every position maps to section 0 and there are no section
	 * labels, so the list behaves as one flat section.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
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
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	protected void onNextPageRequested(final int page) {
		// Snapshot of the load this request belongs to; the response, the parse result and any
		// retry all compare it with loadCount before acting.
		final int load = loadCount;
		// A null keyword is sent as an empty string and stored, so later pages use the same empty
		// filter.
		if (keyword == null)
			keyword = "";
		Log.e("nextPage", "" + page);
		ApiController.doGetListStateOrdersCancel(mainHomeActivity, page, pageSize, keyword, new ResponseListener() {

			// Each failed response schedules another attempt for the same page 10 seconds later,
			// so retries continue until a response succeeds, the screen closes or the list reloads.
			@Override
			public void processResponse(int responseCode, String response) {
				// Retry the same page after 10 seconds
				final Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						timer.cancel(); // one retry a timer, so its thread ends
						// The retry asks again for the same page number, and since it runs under
						// the same load it captures the same counter and can retry again.
						if (!mainHomeActivity.isFinishing() && load == loadCount) onNextPageRequested(page);
					}
				};
				timer.schedule(timerTask, 10000);
			}

			@Override
			public void processResponse(String response) {
				AsyncTask<String, String, ArrayList<ShopBillingDetail>> asyn = new AsyncTask<String, String, ArrayList<ShopBillingDetail>>() {

					@Override
					protected ArrayList<ShopBillingDetail> doInBackground(String... params) {
						// Stays null when the JSON cannot be parsed, which onPostExecute treats as
						// the end of the data.
						ArrayList<ShopBillingDetail> listShipBilling = null;
						try {
							listShipBilling = ParserUtility.getListShopBillingDetailFromJson(params[0]);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return listShipBilling;
					}

					@Override
					protected void onPostExecute(ArrayList<ShopBillingDetail> result) {
						super.onPostExecute(result);
						// Runs on the UI thread; a result for an older load is discarded without
						// touching the list or the paging state.
						if (load != loadCount) return;
						if (result != null) {
							listDisplay.addAll(result);
							notifyDataSetChanged();
							// With pageSize 10, a page of 7 rows ends paging, while a full page of
							// 10 allows another request, which may come back empty and end it
							// then.
							if (result.size() < pageSize) {
								notifyNoMorePages();
							} else {
								notifyMayHaveMorePages();

							}
						} else {
							// A null result, such as a parse failure, stops paging rather than
							// retrying, unlike a failed response.
							notifyNoMorePages();
						}
					}

				};
				asyn.execute(response);

			}
		});
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

	}

	/**
	 * Caches the row's views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView textFromName, textToName, txtShipFee, txtShipFeeTitle, titleDetail, txtShipperName, txtShipperPhoneNumber, txtShipperLike, txtShipperDislike;
		public LinearLayout layoutBillingInfo;
		public ImageView iconFavourite, iconPhone, iconEmail;
		public LinearLayout layoutLike, layoutDislike;
		public ImageView iconLike, iconDislike;
		public BgButtonAcceptView btnReUpload;
		public TextView textButtonReUpload;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		final ShopBillingDetail shopBillingDetail = getItem(position);
		// Only a fresh row is inflated and set up; a recycled convertView reuses its cached
		// holder.
		if (view == null) {
			view = mainHomeActivity.getLayoutInflater().inflate(R.layout.item_shipper_stoped_bill, null);
			holder = new ViewHolder();
			holder.textFromName = (TextView) view.findViewById(R.id.textFromName);
			holder.textToName = (TextView) view.findViewById(R.id.textToName);
			holder.txtShipFee = (TextView) view.findViewById(R.id.txtShipFee);
			holder.txtShipFeeTitle = (TextView) view.findViewById(R.id.txtShipFeeTitle);
			holder.titleDetail = (TextView) view.findViewById(R.id.titleDetail);

			holder.txtShipperName = (TextView) view.findViewById(R.id.txtShipperName);
			holder.txtShipperPhoneNumber = (TextView) view.findViewById(R.id.txtShipperPhoneNumber);
			holder.txtShipperLike = (TextView) view.findViewById(R.id.txtShipperLike);
			holder.txtShipperDislike = (TextView) view.findViewById(R.id.txtShipperDislike);

			holder.textButtonReUpload = (TextView) view.findViewById(R.id.textButtonReUpload);
			holder.btnReUpload = (BgButtonAcceptView) view.findViewById(R.id.btnReUpload);

			holder.layoutBillingInfo = (LinearLayout) view.findViewById(R.id.layoutBillingInfo);

			holder.iconFavourite = (ImageView) view.findViewById(R.id.iconAddFavourite);
			holder.iconPhone = (ImageView) view.findViewById(R.id.iconPhone);
			holder.iconEmail = (ImageView) view.findViewById(R.id.iconEmail);

			holder.layoutLike = (LinearLayout) view.findViewById(R.id.layout_like);
			holder.layoutDislike = (LinearLayout) view.findViewById(R.id.layout_dislike);

			holder.iconLike = (ImageView) view.findViewById(R.id.icon_like);
			holder.iconDislike = (ImageView) view.findViewById(R.id.icon_dislike);

			// Typefaces are set once when the row is built because they persist when the view is
			// recycled for another position.
			holder.textFromName.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.textToName.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipFee.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipFeeTitle.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.titleDetail.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));

			holder.txtShipperName.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
			holder.txtShipperPhoneNumber.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.txtShipperLike.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.txtShipperDislike.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
			holder.textButtonReUpload.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (shopBillingDetail != null) {
			// The fee is formatted by StringUtility and shown with a currency suffix; the "to"
			// line prefixes the lowercased textTo string to the destination name.
			holder.txtShipFee.setText(StringUtility.convertIntToString(shopBillingDetail.getShipFee()) + " VNĐ");
			holder.textFromName.setText(shopBillingDetail.getFromPlace().getPlaceName());
			holder.textToName.setText(mainHomeActivity.getResources().getString(R.string.textTo).toLowerCase() + " " + shopBillingDetail.getToPlace().getPlaceName());

			holder.txtShipperName.setText(shopBillingDetail.getShipperModel().getFullName());
			holder.txtShipperPhoneNumber.setText(mainHomeActivity.getResources().getString(R.string.text_phonenumber) + ": " + shopBillingDetail.getShipperModel().getPhoneNumber());
			// Only counts above 1 take the plural, so 0 shows "0 like", 1 shows "1 like" and 2
			// shows "2 likes"; dislikes follow the same rule.
			holder.txtShipperLike.setText((new StringBuilder()).append("").append(shopBillingDetail.getShipperModel().getLikes()).append((shopBillingDetail.getShipperModel().getLikes() > 1) ? " likes" : " like").toString());
			holder.txtShipperDislike.setText((new StringBuilder()).append("").append(shopBillingDetail.getShipperModel().getDislike()).append((shopBillingDetail.getShipperModel().getDislike() > 1) ? " dislikes" : " dislike").toString());

			// Each icon is set on both branches so a recycled row never keeps the previous row's
			// state.
			if (shopBillingDetail.getShipperModel().isFavorite()) {
				holder.iconFavourite.setImageResource(R.drawable.icon_favourite_on);
			} else {
				holder.iconFavourite.setImageResource(R.drawable.icon_favourite_off);

			}
			if (shopBillingDetail.getShipperModel().isLiked()) {
				holder.iconLike.setImageResource(R.drawable.like_icon_active);

			} else {
				holder.iconLike.setImageResource(R.drawable.like_icon_normal);

			}
			if (shopBillingDetail.getShipperModel().isDisliked()) {
				holder.iconDislike.setImageResource(R.drawable.dislike_icon_active);
			} else {
				holder.iconDislike.setImageResource(R.drawable.dislike_icon_normal);

			}

			// Listeners are set again on every bind so each captures this position's
			// shopBillingDetail rather than the row the view last showed.
			holder.btnReUpload.setOnClickButtonListener(new OnClickButtonListener() {

				@Override
				public void onClick() {
					mainHomeActivity.goToCreateBill(shopBillingDetail);
				}
			});

			holder.layoutBillingInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickItemShipperAdapter != null) {
						onClickItemShipperAdapter.onClickItem(shopBillingDetail);
					}

				}
			});

			holder.layoutLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Sends the billing id, not a shipper id; only on success is the shipper
					// marked liked and its count raised by one, then every row is redrawn from the
					// updated model.
					ApiController.doShopLikeShipper(mainHomeActivity, shopBillingDetail.getId(), new ResponseListener() {
						@Override
						public void processResponse(String response) {
							shopBillingDetail.getShipperModel().setLiked(true);
							shopBillingDetail.getShipperModel().addLike(1);
							notifyDataSetInvalidated();
						}

						// A failed like is ignored, leaving the model and icons unchanged.
						@Override
						public void processResponse(int responseCode, String response) {

						}
					});
				}
			});

			holder.layoutDislike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as the like button: the dislike flag and count change only after
					// the server succeeds.
					ApiController.doShopDislikeShipper(mainHomeActivity, shopBillingDetail.getId(), new ResponseListener() {
						@Override
						public void processResponse(String response) {
							shopBillingDetail.getShipperModel().setDisliked(true);
							shopBillingDetail.getShipperModel().addDislike(1);
							notifyDataSetInvalidated();
						}

						@Override
						public void processResponse(int responseCode, String response) {

						}
					});
				}
			});

			holder.iconFavourite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The icon only adds a favourite, keyed by the shipper's name; tapping an
					// existing favourite does nothing.
					if (!shopBillingDetail.getShipperModel().isFavorite()) {
						ApiController.doShopAddFavoriteShipper(mainHomeActivity, shopBillingDetail.getShipperModel().getName(), new ResponseListener() {
							@Override
							public void processResponse(String response) {
								shopBillingDetail.getShipperModel().setFavorite(true);
								notifyDataSetInvalidated();
								// Reloads the favourites screen, when it exists, so the newly
								// added shipper appears there.
								if (mainHomeActivity.listFavouriteFragment != null) {
									mainHomeActivity.listFavouriteFragment.initData();
								}
							}

							@Override
							public void processResponse(int responseCode, String response) {

							}
						});
					}
				}
			});

			holder.iconPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty shipper phone number shows a toast instead of the confirm dialog;
					// the call is placed only after the user accepts.
					if (StringUtility.isEmpty(shopBillingDetail.getShipperModel().getPhoneNumber())) {
						Toast.makeText(mainHomeActivity, "Không thể thực hiện cuộc gọi. Số điện thoại shipper không tồn tại!", Toast.LENGTH_SHORT).show();

					} else {
						DialogUtility.showDialogConfirm(mainHomeActivity, "Bạn muốn thực hiện cuộc gọi đến số " + shopBillingDetail.getShipperModel().getPhoneNumber() + " ?", new ConfirmListener() {

							@Override
							public void doCancel() {

							}

							@Override
							public void doAccept() {
								Utils.callPhone(mainHomeActivity, shopBillingDetail.getShipperModel().getPhoneNumber());
							}
						});
					}

				}
			});

			holder.iconEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the shipper's phone number for an SMS with an empty message body, after
					// the same empty-number check as the call icon.
					if (StringUtility.isEmpty(shopBillingDetail.getShipperModel().getPhoneNumber())) {
						Toast.makeText(mainHomeActivity, "Không thể nhắn tin. Số điện thoại Shop không có trong đơn hàng!", Toast.LENGTH_SHORT).show();
					} else {
						Utils.sendSMS(mainHomeActivity, "", shopBillingDetail.getShipperModel().getPhoneNumber());
					}
				}
			});
		}

		// A null item still returns the inflated or recycled view, bound to nothing new.
		return view;
	}

}
