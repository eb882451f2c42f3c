/*
 * Shows a shop's completed billing entries as a paged list, appending each page fetched from the
 * server. onNextPageRequested sends the current page number, pageSize and keyword through
 * ApiController, parses the JSON reply in an AsyncTask, then appends the rows and tells the base
 * adapter whether more pages may follow; a failed request schedules one retry ten seconds later.
 * setData and clearData replace or empty listDisplay and bump loadCount, which the pending parse
 * and the retry check, so a page requested before a reload is discarded. getAmazingView binds each
 * row through a ViewHolder and attaches like, dislike, favourite, call and message actions, which
 * update the in-memory model after a successful reply and then redraw.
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

public class ListShipFinishBillingAdapter extends AmazingAdapter {
    /**
     * Backing rows in display order; pages are appended to the end, so a row's index here is also
     * the id returned by getItemId.
     */
    ArrayList<ShopBillingDetail> listDisplay = new ArrayList<>();
    private MainActivity mainHomeActivity;
    public OnClickItemShipperAdapter onClickItemShipperAdapter;
    private int mode;
    /**
     * Search text sent with every page request; onNextPageRequested turns null into an empty
     * string before sending and stores that back into this field.
     */
    private String keyword;
    /**
     * Rows asked for per request; it is also the cut-off for "no more pages" (a shorter page ends
     * paging) and the divisor in setData, so it must not be zero there.
     */
    private int pageSize = 10;
    /** Bumped by setData and clearData, so a page asked for before them is dropped. */
    private int loadCount;

    public ListShipFinishBillingAdapter(MainActivity mainHomeActivity, OnClickItemShipperAdapter onClickItemShipperAdapter) {
        this.mainHomeActivity = mainHomeActivity;
        this.onClickItemShipperAdapter = onClickItemShipperAdapter;
    }

    /**
     * No click listener is set here, so taps on a row's billing area do nothing until
     * setOnClickItem is called, because the tap handler checks for null.
     */
    public ListShipFinishBillingAdapter(MainActivity mainHomeActivity, ArrayList<ShopBillingDetail> list) {
        this.mainHomeActivity = mainHomeActivity;
        listDisplay.addAll(list);
    }

    public ListShipFinishBillingAdapter(MainActivity mainHomeActivity, ArrayList<ShopBillingDetail> list, OnClickItemShipperAdapter onClickItemShipperAdapter) {
        this.mainHomeActivity = mainHomeActivity;
        listDisplay.addAll(list);
        this.onClickItemShipperAdapter = onClickItemShipperAdapter;
    }

    /**
     * Replaces every row with the given list; the elements are copied into listDisplay, so later
     * changes to the caller's list do not show until setData is called again.
     */
    public void setData(ArrayList<ShopBillingDetail> list) {
        // Bumped before the rows change, so any page still loading under the old count is dropped
        // in onPostExecute and any pending retry does not run. Example: 25 rows with pageSize 10
        // set page to 2 by integer division.
        loadCount++;
        listDisplay.clear();
        listDisplay.addAll(list);
        notifyDataSetChanged();
        // the full pages held, so the next page follows the new rows
        page = list.size() / pageSize;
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

    /**
     * Empties the rows and bumps loadCount, so a page that arrives after this call is not appended
     * on top of the empty list.
     */
    public void clearData() {
        loadCount++;
        if (listDisplay != null) listDisplay.clear();
        notifyDataSetChanged();
    }

    @Override
    protected void onNextPageRequested(final int page) {
        // Snapshot of loadCount taken when the request starts. Example: load is 3, setData is then
        // called and loadCount becomes 4, so neither the late reply nor its retry touches the
        // list.
        final int load = loadCount;
        if (keyword == null) keyword = "";
        Log.e("nextPage", "" + page);
        ApiController.doGetListStateOrdersFinish(mainHomeActivity, page, pageSize, keyword, new ResponseListener() {
            @Override
            public void processResponse(int resultCode, String errorMessage) {
                // Retry the same page after 10 seconds
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel(); // one retry a timer, so its thread ends
                        // Runs on the Timer's own background thread, not the UI thread. The retry
                        // is skipped when the activity is finishing or a reload happened;
                        // otherwise it calls this method again with the same page, and that call
                        // takes a new load snapshot.
                        if (!mainHomeActivity.isFinishing() && load == loadCount) onNextPageRequested(page);
                    }
                };
                // Each failure schedules exactly one retry. The page number is captured here, but
                // keyword and pageSize are read again when the retry runs, so changing them in the
                // meantime changes the retried request; a reload by setData or clearData drops it.
                timer.schedule(task, 10000);
            }

            @Override
            public void processResponse(String jsonDataSource) {

                // doInBackground parses off the main thread so a large reply does not stall
                // scrolling, and onPostExecute runs on the main thread, where the list is changed
                // and the adapter notified.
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
                    protected void onPostExecute(ArrayList<ShopBillingDetail> listShipBilling) {
                        super.onPostExecute(listShipBilling);
                        // A reload since the request drops this page entirely, leaving the paging
                        // state as the reload set it.
                        if (load != loadCount) return;
                        if (listShipBilling != null) {
                            listDisplay.addAll(listShipBilling);
                            notifyDataSetChanged();
                            // A page shorter than pageSize means the server has no more rows. With
                            // pageSize 10, 7 rows end paging, 10 rows allow another request, and
                            // an empty page also ends paging.
                            if (listShipBilling.size() < pageSize) {
                                notifyNoMorePages();
                            } else notifyMayHaveMorePages();
                        } else notifyNoMorePages();
                    }
                };

                asyn.execute(jsonDataSource);
            }
        });
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        final ShopBillingDetail shopBillingDetail = getItem(position);
        ViewHolder holder;
        if (res == null) {
            res = mainHomeActivity.getLayoutInflater().inflate(R.layout.item_shipper_finish_billing, null);
            holder = new ViewHolder();
            holder.textFromName = (TextView) res
                    .findViewById(R.id.textFromName);
            holder.textToName = (TextView) res
                    .findViewById(R.id.textToName);
            holder.txtShipFee = (TextView) res
                    .findViewById(R.id.txtShipFee);
            holder.txtShipFeeTitle = (TextView) res
                    .findViewById(R.id.txtShipFeeTitle);
            holder.titleDetail = (TextView) res.findViewById(R.id.titleDetail);

            holder.txtShipperName = (TextView) res.findViewById(R.id.txtShipperName);
            holder.txtShipperPhoneNumber = (TextView) res.findViewById(R.id.txtShipperPhoneNumber);
            holder.txtShipperLike = (TextView) res.findViewById(R.id.txtShipperLike);
            holder.txtShipperDislike = (TextView) res.findViewById(R.id.txtShipperDislike);

            holder.layoutBillingInfo = (LinearLayout) res.findViewById(R.id.layoutBillingInfo);
            holder.iconFavourite = (ImageView) res.findViewById(R.id.iconAddFavourite);
            holder.iconPhone = (ImageView) res.findViewById(R.id.iconPhone);
            holder.iconEmail = (ImageView) res.findViewById(R.id.iconEmail);

            holder.layoutLike = (LinearLayout) res.findViewById(R.id.layout_like);
            holder.layoutDislike = (LinearLayout) res.findViewById(R.id.layout_dislike);

            holder.iconLike = (ImageView) res.findViewById(R.id.icon_like);
            holder.iconDislike = (ImageView) res.findViewById(R.id.icon_dislike);
            //set typeface

            holder.textFromName.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
                    "Proxima Nova Lg - Semibold_0.ttf"));
            holder.textToName.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
                    "Proxima Nova Lg - Semibold_0.ttf"));
            holder.txtShipFee.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
                    "Proxima Nova Lg - Semibold_0.ttf"));
            holder.txtShipFeeTitle.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
                    "Proxima Nova Lg - Regular_0.ttf"));
            holder.titleDetail.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
                    "Proxima Nova Lg - Semibold_0.ttf"));

            holder.txtShipperName.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
            holder.txtShipperPhoneNumber.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));

            holder.txtShipperLike.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
            holder.txtShipperDislike.setTypeface(FontTypeface.getTypecace(mainHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));

            // The tag is how a recycled view finds its holder in the else branch below.
            res.setTag(holder);
        } else {
            holder = (ViewHolder) res.getTag();
        }
        if (shopBillingDetail != null) {
            // The ship fee is converted to text by StringUtility and followed by a currency
            // suffix.
            holder.txtShipFee.setText(StringUtility.convertIntToString(
                    shopBillingDetail.getShipFee()) + " VNĐ");
            holder.textFromName.setText(shopBillingDetail.getFromPlace().getPlaceName());
            // The destination line is the localized "to" string in lower case, a space, then the
            // place name.
            holder.textToName.setText(mainHomeActivity.getResources().getString(R.string.textTo).toLowerCase() + " "
                    + shopBillingDetail.getToPlace().getPlaceName());

            holder.txtShipperName.setText(shopBillingDetail.getShipperModel().getFullName());
            holder.txtShipperPhoneNumber.setText(mainHomeActivity.getResources().getString(R.string.text_phonenumber) + ": " + shopBillingDetail.getShipperModel().getPhoneNumber());

            // The plural is used only above one: 0 gives "0 like", 1 gives "1 like", 2 gives "2
            // likes"; the dislike line follows the same rule.
            holder.txtShipperLike.setText("" + shopBillingDetail.getShipperModel().getLikes() + (shopBillingDetail.getShipperModel().getLikes() > 1 ? " likes" : " like"));
            holder.txtShipperDislike.setText("" + shopBillingDetail.getShipperModel().getDislike() + (shopBillingDetail.getShipperModel().getDislike() > 1 ? " dislikes" : " dislike"));

            // Each icon is set in both branches because a recycled row still shows the previous
            // item's image.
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
            // The listener captures this bind's shopBillingDetail; binding the row again replaces
            // it, so a tap acts on the item currently shown.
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
                    // Sends the billing entry's id. Only on success is the local model marked
                    // liked and its count raised by one; the error callback does nothing, so the
                    // row stays as it was.
                    ApiController.doShopLikeShipper(mainHomeActivity, shopBillingDetail.getId(), new ResponseListener() {
                        @Override
                        public void processResponse(int resultCode, String errorMessage) {

                        }

                        @Override
                        public void processResponse(String jsonDataSource) {
                            shopBillingDetail.getShipperModel().setLiked(true);
                            shopBillingDetail.getShipperModel().addLike(1);
                            // Redraws the rows so the new count and the active like icon appear
                            // without a reload from the server.
                            notifyDataSetInvalidated();
                        }
                    });
                }
            });

            holder.layoutDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as like: on success the model is marked disliked, its dislike
                    // count grows by one and the rows redraw.
                    ApiController.doShopDislikeShipper(mainHomeActivity, shopBillingDetail.getId(), new ResponseListener() {
                        @Override
                        public void processResponse(int resultCode, String errorMessage) {

                        }

                        @Override
                        public void processResponse(String jsonDataSource) {
                            shopBillingDetail.getShipperModel().setDisliked(true);
                            shopBillingDetail.getShipperModel().addDislike(1);
                            notifyDataSetInvalidated();
                        }
                    });
                }
            });

            holder.iconFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Favorite", "" + shopBillingDetail.getShipperModel().isFavorite());
                    // Only adds a favourite; tapping when the shipper is already a favourite sends
                    // nothing. The request identifies the shipper by getName.
                    if (!shopBillingDetail.getShipperModel().isFavorite()) {
                        ApiController.doShopAddFavoriteShipper(mainHomeActivity, shopBillingDetail.getShipperModel().getName(), new ResponseListener() {
                            @Override
                            public void processResponse(int resultCode, String errorMessage) {

                            }

                            @Override
                            public void processResponse(String jsonDataSource) {
                                shopBillingDetail.getShipperModel().setFavorite(true);
                                notifyDataSetInvalidated();
                                // The favourites fragment exists only once it has been created;
                                // when it has, it reloads so the new favourite appears there too.
                                if(mainHomeActivity.listFavouriteFragment!=null){
                                    mainHomeActivity.listFavouriteFragment.initData();
                                }
                            }
                        });
                    }
                }
            });

            holder.iconPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty phone number shows a toast; otherwise the call is placed only after
                    // the user accepts the confirmation dialog.
                    if (StringUtility.isEmpty(shopBillingDetail.getShipperModel().getPhoneNumber())) {
                        Toast.makeText(mainHomeActivity, mainHomeActivity.getResources().getString(
                                R.string.alertCannotCallShipper), Toast.LENGTH_SHORT).show();
                    } else {
                        String message = String.format(mainHomeActivity.getResources().getString(
                                R.string.textConfirmCall), shopBillingDetail.getShipperModel().getPhoneNumber());
                        DialogUtility.showDialogConfirm(mainHomeActivity, message, new ConfirmListener() {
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
                    // Same empty-number check and toast as the phone icon; otherwise passes an
                    // empty string and the shipper's phone number to Utils.sendSMS.
                    if (StringUtility.isEmpty(shopBillingDetail.getShipperModel().getPhoneNumber())) {
                        Toast.makeText(mainHomeActivity, mainHomeActivity.getResources().getString(
                                R.string.alertCannotCallShipper), Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.sendSMS(mainHomeActivity, "", shopBillingDetail.getShipperModel().getPhoneNumber());
                    }
                }
            });
        }
        return res;
    }

    public View.OnClickListener onClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Holds each row's child views so rebinding a recycled row skips the lookups by id.
     */
    public class ViewHolder {
        public TextView textFromName, textToName, txtShipFee, txtShipFeeTitle,
                titleDetail, txtShipperName, txtShipperPhoneNumber, txtShipperLike, txtShipperDislike;
        public LinearLayout layoutBillingInfo, layoutLike, layoutDislike;
        public ImageView iconFavourite, iconPhone, iconEmail, iconLike, iconDislike;
    }


    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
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
    public int getCount() {
        return listDisplay != null ? listDisplay.size() : 0;
    }

    @Override
    public ShopBillingDetail getItem(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside listDisplay.
        return listDisplay != null ? listDisplay.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when setData replaces the rows.
        return position;
    }
}
