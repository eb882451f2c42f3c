/*
 * Lists cities for a selector, where each entry pairs a city ShipPlace with its district places.
 * getCount and getItem read listPlace instead of the ArrayAdapter's own items and show each city
 * name, while getUnitSelected returns the whole pair so the caller also gets the districts.
 */
package com.dalvenix.ships.adapter;

import android.content.Context;
import android.util.Pair;
import android.widget.ArrayAdapter;

import com.dalvenix.ships.model.ShipPlace;

import java.util.ArrayList;

public class SourceCityAdapter extends ArrayAdapter<CharSequence> {
	ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> listPlace;
	public SourceCityAdapter(Context context, int resource) {
		super(context, resource);
	}
	
	public void setListData(ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list)
	{
		if(listPlace==null)
			listPlace=new ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>>();
		listPlace.clear();
		listPlace.addAll(list);
		notifyDataSetChanged();
	}
	
	public Pair<ShipPlace, ArrayList<ShipPlace>> getUnitSelected(int position)
	{
		return listPlace!=null?listPlace.get(position):null;
	}
	
	@Override
	public CharSequence getItem(int position) {
		return listPlace!=null?listPlace.get(position).first.getCityName():"";
	}
	@Override
	public int getCount() {
		return listPlace!=null?listPlace.size():0;
	}
}
