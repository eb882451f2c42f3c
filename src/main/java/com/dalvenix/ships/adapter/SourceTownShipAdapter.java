/*
 * Lists district places for a selector, reading listPlace in getCount and getItem instead of the
 * ArrayAdapter's own items. Each entry shows its district name, and getUnitSelected returns the
 * full ShipPlace at that position.
 */
package com.dalvenix.ships.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalvenix.ships.model.ShipPlace;

import java.util.ArrayList;

public class SourceTownShipAdapter extends ArrayAdapter<CharSequence> {
	ArrayList<ShipPlace> listPlace;
	public SourceTownShipAdapter(Context context, int resource) {
		super(context, resource);
	}
	
	/**
	 * Replaces earlier entries with a copy of list's entries.
	 */
	public void setListData(ArrayList<ShipPlace> list)
	{
		if(listPlace==null)
			listPlace=new ArrayList<ShipPlace>();
		listPlace.clear();
		listPlace.addAll(list);
		notifyDataSetChanged();
	}
	
	public ShipPlace getUnitSelected(int position)
	{
		return listPlace!=null?listPlace.get(position):null;
	}
	
	@Override
	public CharSequence getItem(int position) {
		return listPlace!=null?listPlace.get(position).getDistrictName():"";
	}
	@Override
	public int getCount() {
		return listPlace!=null?listPlace.size():0;
	}
}
