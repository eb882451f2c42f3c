/*
 * Drives the first page of the bill form, where the user enters a start place and an end place,
 * each with its own map. loadCitys gets the province and district list from the shared cache in
 * GlobalValue, or else requests it; processData parses the reply off the main thread and stores it
 * in that cache. When the reply is empty, unreadable or an error, the built-in list from
 * DataManager is used instead, and either way the list goes to setData and the activity's progress
 * dialog is closed. loadFromMapPosition and loadToMapPosition geocode a place's address, zoom the
 * matching map onto the first result and swap in a new marker. newInstance keeps one shared
 * instance until onDestroy drops it, and checkFullInput holds the user on this page until both
 * place fields contain text.
 */
package com.dalvenix.ships.view.fragment.shop.sub;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.GeometryResult;
import com.dalvenix.ships.model.GetGeometryModel;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.GlobalValue;
import com.dalvenix.ships.utils.DataManager;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.view.activity.shop.CreateBillActivity;
import com.dalvenix.ships.view.fragment.BaseFragment;
import com.dalvenix.ships.widgets.BgButtonAcceptView;

import java.util.ArrayList;

import org.json.JSONException;

public class CreateBillPage1Fragment extends BaseFragment {
	
	private GoogleMap mapFrom, mapTo;
	
	EditText editTextFrom, editTextTo;
	RelativeLayout layoutConfirmFrom, layoutConfirmTo;
	TextView textButtonConfirmFrom, textButtonConfirmTo;
	LinearLayout layoutInfoFrom, layoutInfoTo;
	BgButtonAcceptView buttonConfirmFrom, buttonConfirmTo;
	public boolean isUserChosedFrom, isUserChosedTo;
	MapFragment toMapFragment;
	
	/**
	 * Each entry pairs a city with its list of districts; onAttach resets both lists to empty on
	 * every attach.
	 */
	ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> listTownShipFrom;
	ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> listTownShipTo;
	CreateBillActivity mainActivity;
	/**
	 * Shared instance handed out by newInstance; onDestroy clears it only while it still points at
	 * the fragment being destroyed.
	 */
	public static CreateBillPage1Fragment createBillPage1Fragment;
	TextView txtFromTitle, txtFromCityTitle, txtFromDistrictTitle;
	TextView txtToTitle, txtToCityTitle, txtToDistrictTitle;
	/**
	 * Drawable ids for the start and end markers, set in onAttach and passed to drawMarker.
	 */
	int resFromMarker;
	int resToMarker;
	
	public static CreateBillPage1Fragment newInstance()
	{
		// One instance lives until it is destroyed, so fields and the static positions carry over
		// while it does.
		if (createBillPage1Fragment == null) {
			createBillPage1Fragment = new CreateBillPage1Fragment();
		}
		return createBillPage1Fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		resFromMarker = R.drawable.from_marker;
		resToMarker = R.drawable.to_marker;
		listTownShipFrom = new ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>>();
		listTownShipTo = new ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("onCreateView", "OK");
		// Detaches a view kept from an earlier onCreateView from its old parent before replacing
		// it. If the inflation below throws InflateException, the exception is swallowed and view
		// keeps this earlier, now detached, view, which is then bound and returned again;
		// returning it while still attached would make Android reject a child that already has a
		// parent.
		if (view != null) {
    		ViewGroup parent = (ViewGroup) view.getParent();
    		if (parent != null) {
    			parent.removeView(view);
    		}
    	}
    	try {
    		view = inflater.inflate(R.layout.fragment_create_bill_page1, container, false);
    	} catch (InflateException e) {
    		
    	}
    	// Must be assigned before initView, which passes mainActivity to FontTypeface for every
    	// text field.
    	mainActivity = (CreateBillActivity) getActivity();
    	initView(view);
    	initMap(view, savedInstanceState);
    	return view;
	}
	
	

	/*
	 * From Address Map
	 * */
	MapFragment fromMapFragment;
	
	public Marker fromMarker, toMarker;

	public LatLng currentLocation;
	
	public void setCurrentLocation(LatLng mLatLng)
	{
		// Only the first non-null location is kept and triggers setMapLocation; later calls are
		// ignored. A null argument leaves the field null, so a later call can still set it.
		if (currentLocation == null) {
			currentLocation = mLatLng;
			setMapLocation();
		}
		
	}
	public void setMapLocation()
	{
		
	}

	/**
	 * Holds whatever setDistance last stored, and 0 before any call.
	 */
	double distance;
	public double getDistance() {
		return distance;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	public void initMap(View view, Bundle b)
	{
		
	}
	
	public void setData(ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list)
	{
		
	}
	 
	 /**
	  * Static, so these positions outlive a single fragment instance; the four city and district
	  * positions start at -1 and positionHn at 0.
	  */
	 public static int positionFromCity = -1;
	 public static int positionFromDistrict = -1;
	 public static int positionToCity = -1;
	 public static int positionToDistrict = -1;
	 public static int positionHn;
	 
	 public void setPosition()
	 {
		 
	 }
	 
	 /**
	  * Static text that initView puts into editTextFrom whenever it is not empty, so it refills
	  * the start field on each new view.
	  */
	 public static String fromPlace;
	 
	 /**
	  * Returns the index of the first city whose name contains province or is contained in it, so
	  * partial names match in either direction; for example "Da Nang" matches a city named "TP Da
	  * Nang". No match, or an empty list, gives 0, the same result as a match on the first entry,
	  * and an empty province matches the first city because every string contains "".
	  */
	 public int getProvincePosition(String province,ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list)
	 {
		 for(int i = 0; i < list.size(); i++)
		 {
			 Pair<ShipPlace, ArrayList<ShipPlace>> pair = list.get(i);
			if(pair.first.getCityName().contains(province) || province.contains(pair.first.getCityName()))
			{
				return i;
			}
		 }
		 return 0;
	 }
	 
	 /**
	  * Unlike getProvincePosition, names must be exactly equal. Returns {city index, district
	  * index} for the first city named province and, inside it, the first district named district.
	  * A missing district leaves index 1 at 0, and a missing city gives {0, 0}. For example, if
	  * the city sits at index 2 and the district is fourth in its list, the result is {2, 3}.
	  */
	 public int[] getPlacePosition(String province,String district,
			 ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list)
	 {
		 int[] placePositon = new int[2];
		 placePositon[0] = 0;
		 placePositon[1] = 0;
		 for(int i = 0; i < list.size(); i++)
		 {
			 Pair<ShipPlace, ArrayList<ShipPlace>> pair = list.get(i);
			if(pair.first.getCityName().equals(province))
			{
				placePositon[0] = i;
				ArrayList<ShipPlace> listArea =  pair.second;
				//find area is in
				int length = listArea.size();
				for(int j = 0; j < length;j++)
				{
					ShipPlace shipPlace = listArea.get(j);
					if(shipPlace.getDistrictName().equals(district))
					{
						placePositon[1] = j;
						break;
					}
				}
				break;
			}
		 }
		 return placePositon;
	 }
	 
	 public void processData(String data)
	 {
		 // doInBackground runs off the main thread; onPostExecute runs on the UI thread, so
		 // setData and closing the dialog happen there.
		 AsyncTask<String, String, ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>>> asyn 
		 		= new AsyncTask<String, String, ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>>>()
		 {

			@Override
			protected ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> doInBackground(
					String... params) {
				ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list = null;
				try {
					list = ParserUtility.getListProvinceFromJson(params[0]);
					// The cache is replaced only when parsing returns without a JSONException; on
					// that exception the cache is left as it was. A parsed empty list still
					// empties the cache, so the next loadCitys requests the list again.
					if(GlobalValue.listProcinces == null)
					{
						GlobalValue.listProcinces = new ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>>();
					}
					GlobalValue.listProcinces.clear();
					GlobalValue.listProcinces.addAll(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A reply that was empty or could not be parsed falls back to the built-in list
				// from DataManager, which is returned but never cached.
				if(list == null || list.isEmpty())
				{
					list = DataManager.genListTownShip();
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> result) {
				super.onPostExecute(result);
				// setData gets the result of doInBackground, which holds the fallback list when
				// the server's was empty or unreadable.
				setData(result);
				mainActivity.closeProgressDialog();
			}
			 
		 };
		 asyn.execute(data);
	 }
	 
	 public void initView(View view)
	 {
		 
		 //init text view
		editTextFrom = (EditText) view.findViewById(R.id.editTextFrom);
		editTextTo = (EditText) view.findViewById(R.id.editTextTo);
		txtFromTitle = (TextView) view.findViewById(R.id.txtFromTitle);
		txtFromCityTitle = (TextView) view.findViewById(R.id.txtFromCityTitle);
		txtFromDistrictTitle = (TextView) view.findViewById(R.id.txtFromDistrictTitle);
		txtToTitle = (TextView) view.findViewById(R.id.txtToTitle);
		txtToCityTitle = (TextView) view.findViewById(R.id.txtToCityTitle);
		txtToDistrictTitle = (TextView) view.findViewById(R.id.txtToDistrictTitle);
		textButtonConfirmFrom = (TextView) view.findViewById(R.id.textButtonConfirmFrom);
		textButtonConfirmTo = (TextView) view.findViewById(R.id.textButtonConfirmTo);
		
		editTextFrom.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Regular_0.ttf"));
		editTextTo.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Regular_0.ttf"));
	
		txtFromTitle.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		txtFromCityTitle.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		txtFromDistrictTitle.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		
		txtToTitle.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		txtToCityTitle.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		txtToDistrictTitle.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		textButtonConfirmFrom.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		textButtonConfirmTo.setTypeface(FontTypeface.getTypecace(mainActivity, "Proxima Nova Lg - Semibold_0.ttf"));
		
		 if(!StringUtility.isEmpty(fromPlace))
		 {
			 editTextFrom.setText(fromPlace);
		 }
		
		 layoutInfoFrom = (LinearLayout) view.findViewById(R.id.layoutInfoFrom);
		 
	 }
	 /**
	  * Removing and nulling the markers keeps the load methods from later removing a marker that
	  * is already gone; the null checks allow a call before any view exists.
	  */
	 public void clears()
	 {
		 if(fromMarker != null)
		 {
			 fromMarker.remove();
			 fromMarker = null;
		 }
		 if(toMarker != null)
		 {
			 toMarker.remove();
			 toMarker = null;
		 }
		 if(editTextFrom != null)
		 {
			 editTextFrom.setText("");
		 }
		 if(editTextTo != null)
		 {
			 editTextTo.setText("");
		 }
	 }
	 
	 /**
	  * getFromPlace returns a new ShipPlace and never null, so a geocode request is always sent
	  * with its address. Only the first result is used: the map zooms to level 14 on it and the
	  * old start marker is replaced. The error callback is empty, so a failed request leaves the
	  * map and marker unchanged.
	  */
	 public void loadFromMapPosition()
	 {
		 ShipPlace place = getFromPlace();
		 if(place != null)
		 {
			 ApiController.getGeometryFromAddress(mainActivity, place.getPlaceAddress(), new ResponseListener() {
				
				@Override
				public void processResponse(String response) {
					Gson gson = new Gson();
					GetGeometryModel geoGerometry = gson.fromJson(response, GetGeometryModel.class);
					if(geoGerometry != null && geoGerometry.results != null && !geoGerometry.results.isEmpty())
					{
						GeometryResult result = geoGerometry.results.get(0);
						LatLng mLatLng = new LatLng(result.geometry.location.lat, result.geometry.location.lng);
						CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(mLatLng, 14);
						mapFrom.animateCamera(cu);
						if(fromMarker != null)
							{fromMarker.remove();}
						fromMarker = drawMarker(mapFrom, mLatLng, resFromMarker);
					}
				}
				
				@Override
				public void processResponse(int code, String content) {
				}
			});
		 }
	 }
	 /**
	  * Same flow as loadFromMapPosition, but for the end place, using mapTo, toMarker and
	  * resToMarker.
	  */
	 public void loadToMapPosition()
	 {
		 ShipPlace place = getToPlace();
		 if(place != null)
		 {
			 ApiController.getGeometryFromAddress(mainActivity, place.getPlaceAddress(), new ResponseListener() {
				
				@Override
				public void processResponse(String response) {
					Gson gson = new Gson();
					GetGeometryModel geoGerometry = gson.fromJson(response, GetGeometryModel.class);
					if(geoGerometry != null && geoGerometry.results != null && !geoGerometry.results.isEmpty())
					{
						GeometryResult result = geoGerometry.results.get(0);
						LatLng mLatLng = new LatLng(result.geometry.location.lat, result.geometry.location.lng);
						CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(mLatLng, 14);
						mapTo.animateCamera(cu);
						if(toMarker != null)
							{toMarker.remove();}
						toMarker = drawMarker(mapTo, mLatLng, resToMarker);
					}
				}
				
				@Override
				public void processResponse(int code, String content) {
				}
			});
		 }
	 }
	 
	 /**
	  * Adapter that lists city names. Its count and items come from listPlace rather than from
	  * ArrayAdapter's own storage, so it shows nothing until setListData is called.
	  */
	 class SourceCityAdapter extends ArrayAdapter<CharSequence>
	 {
		 ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> listPlace;

		public SourceCityAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		 
		/**
		 * Copies the given entries into its own list, so later changes to the caller's list do not
		 * show until this is called again.
		 */
		public void setListData(ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>> list)
		{
			if (listPlace == null) {
				listPlace = new ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>>();
			}
			listPlace.clear();
			listPlace.addAll(list);
			this.notifyDataSetChanged();
		}
		
		/**
		 * Returns null before setListData; after it, position must be below getCount or List.get
		 * throws.
		 */
		public Pair<ShipPlace, ArrayList<ShipPlace>> getUnitSelected(int position)
		{
			return listPlace != null ? listPlace.get(position) : null;
		}
		
	    public CharSequence getItem(int position) {
	        return listPlace != null ? listPlace.get(position).first.getCityName() : "";
	    }

	    public int getCount() {
	        return listPlace != null ? listPlace.size() : 0;
	    }
	 }
	 
	 
	 /**
	  * Works like SourceCityAdapter, but lists the districts of one city by getDistrictName.
	  */
	 class SourceTownShipAdapter extends ArrayAdapter<CharSequence>
	 {
		 ArrayList<ShipPlace> listPlace;
		 
		public SourceTownShipAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		 
		public void setListData(ArrayList<ShipPlace> list)
		{
			if (listPlace == null) {
				listPlace = new ArrayList<ShipPlace>();
			}
			listPlace.clear();
			listPlace.addAll(list);
			this.notifyDataSetChanged();
		}
		
		public ShipPlace getUnitSelected(int position)
		{
			return listPlace != null ? listPlace.get(position) : null;
		}
		
	    public CharSequence getItem(int position) {
	        return listPlace != null ? listPlace.get(position).getDistrictName() : "";
	    }

	    public int getCount() {
	        return listPlace != null ? listPlace.size() : 0;
	    }
	 }
	 
	 /**
	  * Uses the cache when it is filled. Otherwise it shows a progress dialog and requests the
	  * list: on success the dialog closes in processData's onPostExecute, and on error the
	  * built-in list is loaded and the dialog closes at once.
	  */
	 public void loadCitys()
	 {
		 if(GlobalValue.listProcinces != null && GlobalValue.listProcinces.size() > 0)
		{
			setData(GlobalValue.listProcinces);
		}
		else
		{
			mainActivity.showProgressDialog("Xin chờ giây lát...");
			ApiController.doGetListProvinces(mainActivity, new ResponseListener() {
				
				@Override
				public void processResponse(String response) {
					processData(response);
				}
				
				@Override
				public void processResponse(int code, String content) {
					setData(DataManager.genListTownShip());
					mainActivity.closeProgressDialog();
				}
			});
		}
	 }
	 
	 /**
	  * Checks the start field first, so at most one alert appears; returns true only when both
	  * fields contain text.
	  */
	 public boolean checkFullInput()
	 {
		 boolean isFull = false;
		 if(StringUtility.isEmpty(editTextFrom))
		 {
			 DialogUtility.showDialogAlert(mainActivity, "", "Vui lòng nhập địa điểm bắt đầu!", "", null);
		 }
		 else
		 {
			 if(StringUtility.isEmpty(editTextTo))
			 {
				 DialogUtility.showDialogAlert(mainActivity, "", "Vui lòng nhập địa điểm đến!", "", null);
			 }
			 else
			 {
				 isFull = true;
			 }
		 }
		 
		 return isFull;
	 }
	 
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a new bill form gets a new fragment from newInstance
		if (createBillPage1Fragment == this) {
			createBillPage1Fragment = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	/*
	 * Common
	 * */
	private View view;
	
	
	/**
	 * Anchor (0.75, 1.0) places the point three quarters of the way across the icon's bottom edge
	 * on the given position. Callers keep the returned marker so they can remove it later.
	 */
	public Marker drawMarker(GoogleMap googleMap, LatLng point,int resId)
	{
		MarkerOptions option = new MarkerOptions();
		option.position(point);
		option.icon(BitmapDescriptorFactory.fromResource(resId));
		// Apply anchor
		option.anchor(0.75f, 1.0f);
		// Apply alpha
		option.alpha(1.0f);
		Marker maker = googleMap.addMarker(option);
		return maker;
	}
	 
	 /**
	  * Returns a new empty ShipPlace on every call, never null.
	  */
	 public ShipPlace getFromPlace()
	 {
		 ShipPlace place = new ShipPlace();
		 return place;
	 }
	 public ShipPlace getToPlace()
	 {
		 ShipPlace place = new ShipPlace();
		 return place;
	 }
}
