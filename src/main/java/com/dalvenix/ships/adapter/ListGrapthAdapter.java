/*
 * Feeds a bar chart of income by month to a list view, one row per IncomeModel. Each row shows a
 * vertical blue bar whose pixel height comes from the model, with the money text above a month
 * label. The adapter keeps its own copy of the list, which setData replaces.
 */
package com.dalvenix.ships.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.ships.model.IncomeModel;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.widgets.BgCustomViewBlueVertical;

import java.util.ArrayList;

public class ListGrapthAdapter extends BaseAdapter {

	/**
	 * The adapter's own list. Both the constructor and setData copy entries into it, so later adds
	 * or removes on the caller's list do not change the chart.
	 */
	ArrayList<IncomeModel> listGrapth = new ArrayList<IncomeModel>();
	private Activity activity;

	public ListGrapthAdapter(Activity activity, ArrayList<IncomeModel> listGrapth) {
		this.listGrapth.addAll(listGrapth);
		this.activity = activity;
	}
	
	/**
	 * Replaces the rows but does not call notifyDataSetChanged, so the caller must do that for the
	 * chart to redraw.
	 */
	public void setData(ArrayList<IncomeModel> list){
		if(listGrapth == null){
			listGrapth = new ArrayList<IncomeModel>();
		}
		listGrapth.clear();
		listGrapth.addAll(list);
	}
	
	
	@Override
	public int getCount() {
		return listGrapth != null ? listGrapth.size() : 0;
	}

	@Override
	public IncomeModel getItem(int position) {
		// Returns null for an out-of-range position instead of throwing.
		return (listGrapth != null && position >= 0 && position < listGrapth.size() ) ? listGrapth.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IncomeModel grapthModel = getItem(position);
		
		ViewHolder viewHolder ;
		
		// A new row is inflated and its views are looked up once, then kept in the tag, so
		// recycled rows skip findViewById.
		if( convertView == null){
			convertView = activity.getLayoutInflater().inflate(R.layout.item_grapth, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewValue = (TextView) convertView.findViewById(R.id.txtValue);
			viewHolder.textViewMonth = (TextView) convertView.findViewById(R.id.titleMonth);
			viewHolder.layoutValue = (LinearLayout) convertView.findViewById(R.id.layoutValue);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still hold the bar of an earlier item, so the bar container is
		// emptied before a new bar is added.
		viewHolder.layoutValue.removeAllViews();
		// getHeightGrapth is used as a height in pixels for the layout params, so a value of 0 or
		// below leaves the row with no bar.
		if(grapthModel.getHeightGrapth() > 0){
			BgCustomViewBlueVertical bgCustomViewBlueVertical = new BgCustomViewBlueVertical(activity);
			bgCustomViewBlueVertical.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,grapthModel.getHeightGrapth()));
			viewHolder.layoutValue.addView(bgCustomViewBlueVertical);
		}
		if(grapthModel != null){
			viewHolder.textViewValue.setText(grapthModel.getMoneyDisplay());
			// The month number is shown after a "T" prefix, so month 3 displays as "T3".
			viewHolder.textViewMonth.setText("T"+grapthModel.getMonth());
		}
			
		return convertView;
	}

	private class ViewHolder{
		private TextView textViewValue;
		private TextView textViewMonth;
		private LinearLayout layoutValue;
		private BgCustomViewBlueVertical bgCustomViewBlueVertical;
	}
	
}
