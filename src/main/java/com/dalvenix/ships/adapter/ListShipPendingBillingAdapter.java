/*
 * Shows pending shipper billings from a list supplied through the constructors or setData;
 * onNextPageRequested is empty, so this adapter fetches nothing itself. setData replaces the rows
 * and clearData empties them, each then notifying the list. getAmazingView binds the origin,
 * destination, addresses, distance, ship fee and prepaid fee into a row whose child views are
 * cached in a ViewHolder.
 */
package com.dalvenix.ships.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenix.ships.interfaces.OnClickButtonListener;
import com.dalvenix.ships.interfaces.OnClickItemShipperAdapter;
import com.dalvenix.ships.model.shipper.ShipBilling;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.widgets.BgButtonCancelView;

import java.util.ArrayList;

public class ListShipPendingBillingAdapter extends AmazingAdapter {
    /**
     * Backing rows in display order; the index here is the position used by getItem and the id
     * returned by getItemId.
     */
    ArrayList<ShipBilling> listDisplay = new ArrayList<>();
    private FragmentActivity mainHomeActivity;
    public OnClickItemShipperAdapter onClickItemShipperAdapter;

    private int mode;
    private String keyword;
    private int pageSize = 10;

    /**
     * Rows start empty here and stay empty until setData is called.
     */
    public ListShipPendingBillingAdapter(FragmentActivity mainHomeActivity, OnClickItemShipperAdapter onClickItemShipperAdapter) {
        this.mainHomeActivity = mainHomeActivity;
        this.onClickItemShipperAdapter = onClickItemShipperAdapter;
    }

    public ListShipPendingBillingAdapter(FragmentActivity mainHomeActivity, ArrayList<ShipBilling> list) {
        this.mainHomeActivity = mainHomeActivity;
        listDisplay.addAll(list);
    }

    public ListShipPendingBillingAdapter(FragmentActivity mainHomeActivity, ArrayList<ShipBilling> list, OnClickItemShipperAdapter onClickItemShipperAdapter) {
        this.mainHomeActivity = mainHomeActivity;
        listDisplay.addAll(list);
        this.onClickItemShipperAdapter = onClickItemShipperAdapter;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Copies the elements of list into listDisplay; a null list makes ArrayList.addAll throw
     * NullPointerException after the old rows are already cleared.
     */
    public void setData(ArrayList<ShipBilling> list) {
        listDisplay.clear();
        listDisplay.addAll(list);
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

    public void clearData() {
        if (listDisplay != null) listDisplay.clear();
        notifyDataSetChanged();
    }

    @Override
    protected void onNextPageRequested(int page) {

    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        final ShipBilling shipperBilling = getItem(position);
        ViewHolder holder;
        if (res == null) {
            res = mainHomeActivity.getLayoutInflater().inflate(R.layout.item_shipper_pending_billing, null);
            holder = new ViewHolder();
            holder.textFromName = (TextView) res
                    .findViewById(R.id.textFromName);
            holder.textToName = (TextView) res
                    .findViewById(R.id.textToName);
            holder.txtShipFee = (TextView) res
                    .findViewById(R.id.txtShipFee);
            holder.txtFromPlace = (TextView) res
                    .findViewById(R.id.txtFromPlace);
            holder.txtToPlace = (TextView) res
                    .findViewById(R.id.txtToPlace);
            holder.txtDistance = (TextView) res
                    .findViewById(R.id.txtDistance);
            holder.txtProductFee = (TextView) res
                    .findViewById(R.id.txtProductFee);
            holder.textButtonAccept = (TextView) res
                    .findViewById(R.id.textButtonAccept);
            holder.btnCancel = (BgButtonCancelView) res
                    .findViewById(R.id.btnCancel);
            //set typeface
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
            holder.textButtonAccept.setTypeface(FontTypeface.getTypecace(mainHomeActivity,
                    "Proxima Nova Lg - Semibold_0.ttf"));

            // The tag is how a recycled view finds its holder in the else branch below.
            res.setTag(holder);
        } else {
            holder = (ViewHolder) res.getTag();
        }
        if (shipperBilling != null) {
            holder.txtShipFee.setText(StringUtility.convertIntToString(
                    shipperBilling.getShipFee()) + " VNĐ");
            holder.textFromName.setText(shipperBilling.getFromPlace().getPlaceName());
            // The destination line is the localized "to" string in lower case, a space, then the
            // place name; the addresses go into their own fields.
            holder.textToName.setText(mainHomeActivity.getResources().getString(R.string.textTo).toLowerCase() + " "
                    + shipperBilling.getToPlace().getPlaceName());
            holder.txtFromPlace.setText(shipperBilling.getFromPlace().getPlaceAddress());
            holder.txtToPlace.setText(shipperBilling.getToPlace().getPlaceAddress());
            // The distance is shown as returned, followed by " km": a distance of 12 shows "12
            // km".
            holder.txtDistance.setText(shipperBilling.getDistance() + " km");
            // The product-fee field shows the prepaid fee, formatted with the same currency suffix
            // as the ship fee.
            holder.txtProductFee.setText(StringUtility.convertIntToString(
                    shipperBilling.getPrepaidFee()) + " VNĐ");

            holder.btnCancel.setOnClickButtonListener(new OnClickButtonListener() {
                @Override
                public void onClick() {

                }
            });
        }
        return res;
    }

    /**
     * Holds each row's child views, including the cancel button, so rebinding skips the lookups by
     * id.
     */
    public class ViewHolder {
        public TextView textFromName, textToName, textButtonAccept, txtShipFee, txtFromPlace,
                txtToPlace, txtDistance, txtProductFee;
        public BgButtonCancelView btnCancel;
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
    public ShipBilling getItem(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside listDisplay.
        return listDisplay != null ? listDisplay.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when setData replaces the rows.
        return position;
    }
}
