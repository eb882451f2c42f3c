/*
 * Backs an expandable list where each group is a shop billing and its children are the shipper
 * entries paired with it, all held together in listData. Pages of billings are fetched through
 * ApiController using page and pageSize; a successful response is parsed on a background thread
 * and appended, while an error schedules a retry of the same page. Drawing the last group while
 * automaticNextPageLoading is set calls nextPageRequest, so scrolling drives the loading, and each
 * answer decides through notifyMayHasMorePages or notifyNoMorePages whether the flag is set again.
 * Taps on the expand button and on a shipper row are passed to the group and child listeners.
 */
package com.dalvenix.ships.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.NotifyHasMorePages;
import com.dalvenix.ships.interfaces.OnClickShopChildListener;
import com.dalvenix.ships.interfaces.OnClickShopGroupListener;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.utils.Utils;
import com.dalvenix.ships.view.activity.shop.MainActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ShopAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Each entry pairs one billing (the group) with its shipper list (the children); group and
	 * child positions index straight into this list, which stays null until data first arrives.
	 */
	private ArrayList<Pair<ShopBilling,ArrayList<ShipperModel>>> listData;
	private MainActivity shopHomeActivity;
	private OnClickShopChildListener onClickShopChildListener;
	private OnClickShopGroupListener onClickShopGroupListener;
	private NotifyHasMorePages notifyHasMorePages;
	/**
	 * Page number sent with the next request; it starts at 1, nextPageRequest increments it before
	 * fetching and setListData derives it from the list length.
	 */
	private int page;
	/**
	 * Number of billings asked for per request, and also the threshold processNextPageResult uses
	 * to decide whether more pages may follow.
	 */
	private int pageSize = 5;
	
	
	/**
	 * True while the last response suggested more pages and no next page is asked for yet. The
	 * answers change it only when a NotifyHasMorePages listener is set.
	 */
	boolean automaticNextPageLoading = false;

	public ShopAdapter( MainActivity context) {
		shopHomeActivity = context;
		this.page=1;
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int size) {
		this.pageSize = size;
	}

	public OnClickShopGroupListener getOnClickShopGroupListener() {
		return onClickShopGroupListener;
	}

	public void setOnClickShopGroupListener(
			OnClickShopGroupListener onClickShopGroupListener) {
		this.onClickShopGroupListener = onClickShopGroupListener;
	}

	public void setOnClickShopChildListener(
			OnClickShopChildListener onClickShopChildListener) {
		this.onClickShopChildListener = onClickShopChildListener;
	}

	public NotifyHasMorePages getNotifyHasMorePages() {
		return notifyHasMorePages;
	}

	public void setNotifyHasMorePages(NotifyHasMorePages notifyHasMorePages) {
		this.notifyHasMorePages = notifyHasMorePages;
	}

	/**
	 * Replaces all groups with list's entries and derives page by integer division, e.g. 10
	 * billings with pageSize 5 give page 2 and 7 give page 1. A null list is ignored and changes
	 * nothing.
	 */
	public void setListData(ArrayList<Pair<ShopBilling,ArrayList<ShipperModel>>> list)
	{
		if(list!=null){
			if(listData==null)
				listData=new ArrayList<Pair<ShopBilling,ArrayList<ShipperModel>>>();
			listData.clear();
			listData.addAll(list);
			this.page=list.size()/pageSize;
			notifyDataSetChanged();
		}		
			
	}
	
	/**
	 * Inserts the pair as the first group, shifting every existing group down by one position;
	 * page is left unchanged.
	 */
	public void addData(Pair<ShopBilling,ArrayList<ShipperModel>> billingModel){
		if(listData==null)
			listData=new ArrayList<Pair<ShopBilling,ArrayList<ShipperModel>>>();	
		listData.add(0, billingModel);
		notifyDataSetChanged();
	}
	/**
	 * Returns the group's live shipper list, not a copy, or null when no data is loaded or the
	 * position is past the end.
	 */
	public ArrayList<ShipperModel> getListShipperData(int groupPosition)
	{
		
		if(listData!=null && groupPosition< listData.size()){
			return listData.get(groupPosition).second;
		}
		else
			return null;
	}
	
	/**
	 * Refills the existing shipper list in place, so the same list object stays in the pair and a
	 * reference taken from getListShipperData sees the new contents. Out-of-range positions are
	 * ignored.
	 */
	public void replaceChildData(int groupPosition, ArrayList<ShipperModel> listChildData)
	{
		if(listData!=null && groupPosition< listData.size()){
			listData.get(groupPosition).second.clear();
			listData.get(groupPosition).second.addAll(listChildData);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Advances before fetching, so page always names the page most recently requested.
	 */
	public void nextPageRequest()
	{
		this.page++;
		getCurrentPageData();
	}
	/**
	 * The error overload of the listener retries this same page and the success overload hands the
	 * raw response to processNextPageResult.
	 */
	public void getCurrentPageData()
	{
		ApiController.doGetListShopOrders(shopHomeActivity,page,pageSize,"",new ResponseListener() {
			
			@Override
			public void processResponse(int error, String content) {				
				// retry the same page after 10 seconds
				final Timer timer = new Timer();
				TimerTask task = new TimerTask()
				{
				    @Override
				    public void run()
				    {
				    	timer.cancel(); // one retry a timer, so its thread ends
				    	// The task runs on the Timer's own thread, so the retried request starts
				    	// from there; each failed retry schedules another, so retries go on until
				    	// one succeeds or the activity finishes.
				    	if (!shopHomeActivity.isFinishing()) getCurrentPageData();
				    }                 
				};
				timer.schedule(task, 10000);
				
			}
		
			@Override
			public void processResponse(String response) {
				processNextPageResult(response);				
			}
		});
	}
	
	/**
	 * Parsing runs off the UI thread, and onPostExecute runs on the UI thread, where listData is
	 * changed and notifyDataSetChanged is called.
	 */
	private void processNextPageResult(String response)
	{
		AsyncTask<String, String, ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>>> asyn=new AsyncTask<String, String, ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>>>() {
        	@Override
            protected ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> doInBackground(String... params) {
        		ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> listBilling=null;
        		try {
        			// A NullPointerException returns null; a JSONException also leaves listBilling
        			// null because the assignment never completes, so both failures reach
        			// onPostExecute as null.
        			listBilling=ParserUtility.getListShopBillingFromJSON(params[0]);            		
        		 }
        		 catch(NullPointerException e)
        		 { e.printStackTrace();
        			 return null; }
        		 catch (JSONException e) {
         		
    				e.printStackTrace();
    			}
        		return listBilling;
            }
        	@Override
        	protected void onPostExecute(ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> result) {
        		super.onPostExecute(result);
        		
        		// A null or empty result ends automatic paging without changing the list or
        		// redrawing it.
        		if(result==null || result.isEmpty())
				{
					
					notifyNoMorePages();
				}
        		else
        		{
        			if(listData==null)
        				listData=new ArrayList<Pair<ShopBilling,ArrayList<ShipperModel>>>();
        			listData.addAll(result);
        			
        			// A short page is taken as the last one, e.g. with pageSize 5, 3 billings lead
        			// to notifyNoMorePages; exactly 5 lead to notifyMayHasMorePages, and the
        			// following request may still come back empty.
        			if(result.size()<pageSize){
						notifyNoMorePages();
					}
					else
					{
						notifyMayHasMorePages();
					}
				// The flag is set before this redraw, so the new last group, once drawn, can
				// already trigger the next page.
				notifyDataSetChanged();
        		}
        			
        		
        		
        	}
		};
		asyn.execute(response);
	}
	
	public void notifyNoMorePages(){
		if(notifyHasMorePages!=null){
			automaticNextPageLoading=false;
			notifyHasMorePages.notifyNoMorePages();
		}
	}
	public void notifyMayHasMorePages(){
		if(notifyHasMorePages!=null){
			automaticNextPageLoading=true;
			notifyHasMorePages.mayHasMorePages();
		}
			
	}

	@Override
	public ShipperModel getChild(int groupPosition, int childPosititon) {
		ShipperModel model;
		if(listData==null)
			model=null;
		else if(groupPosition>=listData.size())
			model=null;
		else
		{
			ArrayList<ShipperModel> listShipper=listData.get(groupPosition).second;
			if(listShipper==null)
				model=null;
			else
			{
				if(childPosititon>=listShipper.size())
					model=null;
				else model=listShipper.get(childPosititon);
			}			
		}
		return model;
				
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A fresh row is inflated on every call instead of reusing convertView, with the layout chosen
	 * by the shipper's object type; a type other than 0, 1 or 2 leaves convertView as passed in.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		final ShipperModel shipperModel = getChild(groupPosition, childPosition);
		LayoutInflater infalInflater = (LayoutInflater) shopHomeActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// object type: 0 = shipper, 1 = loading, 2 = no info
		switch (shipperModel.getObjectType() ) {
		case 0:
			convertView = infalInflater.inflate(R.layout.list_child_shop, null);
			break;

		case 1:
			convertView = infalInflater.inflate(R.layout.list_child_special_state_loading,null);
			break;
		case 2:
			convertView = infalInflater.inflate(R.layout.list_child_special_state_noinfo,null);
			break;

		}
		// An empty listener still makes the row clickable, so a tap on it is consumed and does
		// nothing; only layoutChild passes taps on.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Only shipper rows are bound; loading and no-info rows are returned just as inflated.
		if(shipperModel.getObjectType()==0){
			RelativeLayout relativeLayout = (RelativeLayout)convertView.findViewById(R.id.layoutBackground);
			RelativeLayout layoutChild = (RelativeLayout)convertView.findViewById(R.id.layoutChild);
			final ShopBilling shopBilling = getGroup(groupPosition);
			// Captures this row's billing and shipper so the listener receives both.
			layoutChild.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onClickShopChildListener!=null){
						onClickShopChildListener.onClickShopChild(shopBilling, shipperModel);
					}
				}
			});
			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.lblListItem);
			TextView txtShipperVip = (TextView) convertView.findViewById(R.id.txtShipperVip);
			if(shipperModel.isVip()==true){
				txtShipperVip.setVisibility(View.VISIBLE);
			} else txtShipperVip.setVisibility(View.GONE);
			txtListChild.setText(""+shipperModel.getName());
			// layoutBackground is shown on each child except the last of its group.
			if(!isLastChild){
				relativeLayout.setVisibility(View.VISIBLE);
			}
			else relativeLayout.setVisibility(View.GONE);
		}				
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int sizeList;
		if(listData==null)
			sizeList=0;
		else if(groupPosition>=listData.size())
			sizeList=0;
		else if(listData.get(groupPosition)==null)
			sizeList=0;
		else
		{
			if(listData.get(groupPosition).second==null)
				sizeList=0;
			else sizeList=listData.get(groupPosition).second.size();
		}
		return sizeList;				
	}

	@Override
	public ShopBilling getGroup(int groupPosition) {
		if(listData!=null && groupPosition< listData.size()){
			return listData.get(groupPosition).first;
		}
		else
			return null;
	}

	@Override
	public int getGroupCount() {
		return listData!=null?listData.size():0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * convertView is reused when given, so every field and listener below is bound again on each
	 * call, since a recycled view still holds another group's values.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ShopBilling shopBilling = getGroup(groupPosition);
		

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) shopHomeActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}
		
		LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.layoutBillingInfo);
		// These empty listeners make the billing block and the whole row clickable, so taps there
		// are consumed without effect; only buttonExpand acts.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		

		TextView textFromName = (TextView) linearLayout
				.findViewById(R.id.textFromName);
		TextView txtDistance = (TextView) linearLayout
				.findViewById(R.id.txtDistance);
		TextView txtFromPlace = (TextView) linearLayout.findViewById(R.id.txtFromPlace);
		TextView txtPrepaidTitle = (TextView) linearLayout.findViewById(R.id.titlePrepaid);
		TextView shipFeeTitle = (TextView) linearLayout.findViewById(R.id.shipFeeTitle);
		TextView txtProductFee = (TextView) linearLayout.findViewById(R.id.txtProductFee);
		TextView textToName = (TextView) linearLayout.findViewById(R.id.textToName);
		TextView txtToPlace = (TextView) linearLayout.findViewById(R.id.txtToPlace);
		TextView txtShipFee = (TextView) linearLayout.findViewById(R.id.txtShipFee);
		
		TextView titleListShipper = (TextView) convertView.findViewById(R.id.titleListShipper);
		
		
		// Typefaces are looked up by asset file name through FontTypeface on every bind.
		textFromName.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		txtDistance.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
		txtFromPlace.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
		textToName.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		txtToPlace.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
		txtProductFee.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		shipFeeTitle.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
		txtShipFee.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Regular_0.ttf"));
		
		txtPrepaidTitle.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		titleListShipper.setTypeface(FontTypeface.getTypecace(shopHomeActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		
		// Distance is formatted by Utils.getDistanceString.
		txtDistance.setText(Utils.getDistanceString(shopBilling.getDistance()));
		
		textFromName.setText(""+shopBilling.getFromPlace().getPlaceName());
		txtFromPlace.setText(shopHomeActivity.getResources().getString(R.string.district)+" "+shopBilling.getFromPlace().getDistrictName()+", "+shopBilling.getFromPlace().getCityName());
		
		// Both fees go through StringUtility.convertIntToString and get a " VNĐ" suffix.
		txtProductFee.setText(StringUtility.convertIntToString(shopBilling.getPrepaidFee())+" VNĐ");
		
		textToName.setText(shopHomeActivity.getResources().getString(R.string.textTo).toLowerCase() + " " + shopBilling.getToPlace().getPlaceName());
		txtToPlace.setText(shopHomeActivity.getResources().getString(R.string.district)+" "+shopBilling.getToPlace().getDistrictName()+", "+shopBilling.getToPlace().getCityName());
		
		txtShipFee.setText(StringUtility.convertIntToString(shopBilling.getShipFee())+" VNĐ");
		
		LinearLayout layoutExpand = (LinearLayout) convertView.findViewById(R.id.buttonExpand);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.indicator);
		// With no shippers the expand button is hidden and the indicator image is not set in that
		// case.
		if(getChildrenCount(groupPosition)==0){//danh sach shipper cua bill hien tai khong co		
			layoutExpand.setVisibility(View.GONE);;
		}
		else{
			layoutExpand.setVisibility(View.VISIBLE);
			// The tap only reports the position and the isExpanded value of this bind; expanding
			// or collapsing is left to onClickShopGroupListener.
			layoutExpand.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(onClickShopGroupListener!=null){
						onClickShopGroupListener.onClickGroup(groupPosition, isExpanded);
					}
				}
			});

			if (isExpanded) {//neu dang mo r thi btn mui ten phai dung va nguoc lai

				imageView.setImageResource(R.drawable.icon_colapse);
			} else
				imageView.setImageResource(R.drawable.icon_expand);
		}
		
		// Rendering the last group while automatic loading is on requests the next page, so
		// scrolling to the bottom drives pagination. Loading stays off until that page answers,
		// so redraws meanwhile ask for no other page.
		if(groupPosition==getGroupCount()-1 && this.automaticNextPageLoading==true){
			this.automaticNextPageLoading=false;
			this.nextPageRequest();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
