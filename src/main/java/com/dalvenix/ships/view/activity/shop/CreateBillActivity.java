/*
 * Android screen where a shop fills in a delivery bill: pickup and drop-off text, a city and
 * district for each end, three fees, the receiver's name and phone, a receive time and a note.
 * onCreate reads any prefill values from the intent, initView wires validators and listeners, and
 * initData fills the fields and calls loadCitys, which takes the province list from the
 * GlobalValue cache or fetches and parses it in the background. setData then picks a city and
 * district for each end and showInfo swaps the loading view for the form. A create click runs
 * checkInput and then doCreateShopBilling, which sends a ShopBilling to the API; on success
 * isCreated lets onKeyBack return at once with an UPDATE_BILLING flag.
 */
package com.dalvenix.ships.view.activity.shop;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ScrollView;
import com.dalvenix.ships.GlobalInfo;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.OnChoseAddressListener;
import com.dalvenix.ships.interfaces.OnTimeSettedListener;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.GlobalValue;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.utils.DataManager;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtil;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.view.base.BABaseActivity;
import com.dalvenix.ships.view.custom.EdittextWithFont;
import com.dalvenix.ships.view.custom.NumberTextWatcher;
import com.dalvenix.ships.view.fragment.shop.sub.PopupInputLocationFragment;
import com.dalvenix.ships.widgets.TimePicker;
import com.rengwuxian.materialedittext.validation.METValidator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;

public class CreateBillActivity extends BABaseActivity {

	/**
	 * Integer amounts from the intent, used only to prefill the fee fields; the bill itself takes
	 * its fees from the fields through getFeeValue.
	 */
	public int productFee, shipFee, totalFee;
	/**
	 * Places passed in the intent, or null when none was given; doCreateShopBilling creates them
	 * if null and overwrites their contents.
	 */
	public ShipPlace fromPlace, toPlace;
	/**
	 * Set by setData once the province list is ready, then replaced by the address popup;
	 * doCreateShopBilling reads all four, so they must be set before a bill is sent.
	 */
	public ShipPlace cityFrom, cityTo, districtFrom, districtTo;
	public String receiverName, receiverNumber, remark;

	TextView textButton;
	EdittextWithFont editTextFrom, editTextTo, editTextTotalFee,
			editTextProductFee, editTextReceiverName,
			editTextReceiverNumber, edtShipFee;
	EditText editTextNote;
	RelativeLayout layoutChoseTime;
	TextView textViewTapToShose;
	TextView fromProvinceTitle;
	TextView toProvinceTitle;
	TextView deliveryPointTittle;
	TextView receivePointTittle;
	TextView infoTitle;
	TextView feeTitle;
	TextView txtFromProvince, txtToProvince;

	public static int positionFromCity = -1, positionToCity = -1;
	public static int positionFromDistrict = -1, positionToDistrict = -1;
	TimePicker timePicker;
	DecimalFormat df = new DecimalFormat("###,###,###,###,###");
	public static String fromPlaceStr;
	/**
	 * Becomes true only after the API accepts the bill; onKeyBack uses it to skip the cancel
	 * prompt and report UPDATE_BILLING.
	 */
	boolean isCreated;
	/**
	 * Visible while the province list loads; initData shows it and showInfo hides it again.
	 */
	private RelativeLayout layoutLoading;
	private ScrollView layoutInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_shop_create_bill);
		Intent intent = getIntent();

		// A missing extra leaves the place null and the fee 0; initData later shows a 0 fee as an
		// empty field.
		fromPlace = intent.getParcelableExtra("FROM_PLACE");
		toPlace = intent.getParcelableExtra("TO_PLACE");
		shipFee = intent.getIntExtra("SHIP_FEE", 0);
		productFee = intent.getIntExtra("PRODUCT_FEE", 0);
		totalFee = intent.getIntExtra("TOTAL_FEE", 0);
		receiverName = intent.getStringExtra("RECEIVER_NAME");
		// Null strings become empty because initData builds the text with "" + value, which would
		// otherwise show the word null.
		if (receiverName == null)
			receiverName = "";

		receiverNumber = intent.getStringExtra("RECEIVER_NUMBER");
		if (receiverNumber == null)
			receiverNumber = "";

		remark = intent.getStringExtra("REMARK");
		if (remark == null)
			remark = "";


		// initView must run first, since initData writes into the views that initView looks up.
		initView();
		initData();

		final View activityRootView = findViewById(R.id.root);
		// Runs on every layout pass and only logs; the gap is the root height minus the visible
		// frame, e.g. 1920 - 1200 = 720 gives no log, while a gap of 100 pixels or less does.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// r will be populated with the coordinates of the
						// area that is still visible.
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);

						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);
						if (heightDiff <= 100) {
							Log.e("Change", "OK");
						}
					}
				});

	}

	public void initView() {
		layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
		layoutInfo = (ScrollView) findViewById(R.id.layoutInfo);

		editTextFrom = (EdittextWithFont) findViewById(R.id.editTextFrom);
		// Each of these validators rejects only empty text; with auto-validate on, the field
		// checks itself as the user edits it.
		editTextFrom.addValidator(new METValidator(getResources().getString(
				R.string.textErrorEmptyFrom)) {

			@Override
			public boolean isValid(CharSequence text, boolean isEmpty) {
				return !isEmpty;
			}
		});
		editTextFrom.setAutoValidate(true);

		editTextTo = (EdittextWithFont) findViewById(R.id.editTextTo);
		editTextTo.addValidator(new METValidator(getResources().getString(
				R.string.textErrorEmptyTo)) {

			@Override
			public boolean isValid(CharSequence text, boolean isEmpty) {
				return !isEmpty;
			}
		});
		editTextTo.setAutoValidate(true);

		edtShipFee = (EdittextWithFont) findViewById(R.id.edtShipFee);
		edtShipFee.addValidator(new METValidator(getResources().getString(
				R.string.textErrorEmptyShipFee)) {

			@Override
			public boolean isValid(CharSequence text, boolean isEmpty) {
				return !isEmpty;
			}
		});
		edtShipFee.setAutoValidate(true);

		editTextProductFee = (EdittextWithFont) findViewById(R.id.edtProductFee);
		editTextProductFee.addValidator(new METValidator(getResources()
				.getString(R.string.textErrorEmptyPrepaidFee)) {

			@Override
			public boolean isValid(CharSequence text, boolean isEmpty) {
				return !isEmpty;
			}
		});
		editTextProductFee.setAutoValidate(true);

		editTextTotalFee = (EdittextWithFont) findViewById(R.id.edtTotalFee);
		editTextTotalFee.addValidator(new METValidator(getResources()
				.getString(R.string.textErrorEmptyCashCollection)) {

			@Override
			public boolean isValid(CharSequence text, boolean isEmpty) {
				return !isEmpty;
			}
		});
		editTextTotalFee.setAutoValidate(true);

		editTextReceiverName = (EdittextWithFont) findViewById(R.id.edtReveicerName);
		editTextReceiverName.addValidator(new METValidator(getResources()
				.getString(R.string.textErrorEmptyReceiver)) {

			@Override
			public boolean isValid(CharSequence text, boolean isEmpty) {
				return !isEmpty;
			}
		});
		editTextReceiverName.setAutoValidate(true);

		editTextReceiverNumber = (EdittextWithFont) findViewById(R.id.edtReceiverPhoneNumber);
		// Starts with an empty message and sets it per case, so the user sees either the
		// empty-phone or the invalid-phone text; the format check is StringUtil.isValidPhone on
		// the trimmed input.
		editTextReceiverNumber.addValidator(new METValidator("") {

			@Override
			public boolean isValid(CharSequence text, boolean isEmpty) {
				boolean isValid = false;

				if (isEmpty) {
					setErrorMessage(getResources().getString(
							R.string.textErrorEmptyReceiverPhone));
				} else if (!StringUtil.isValidPhone(text.toString().trim())) {
					setErrorMessage(getResources().getString(
							R.string.textErrorInvalidReceiverPhone));
				} else {
					isValid = true;
				}

				return isValid;
			}
		});
		editTextReceiverNumber.setAutoValidate(true);

		// getFeeValue strips ',' and '.' from these three fields before parsing, so the text they
		// hold can contain those separators.
		edtShipFee.addTextChangedListener(new NumberTextWatcher(edtShipFee));
		editTextProductFee.addTextChangedListener(new NumberTextWatcher(
				editTextProductFee));
		editTextTotalFee.addTextChangedListener(new NumberTextWatcher(
				editTextTotalFee));

		layoutChoseTime = (RelativeLayout) findViewById(R.id.layoutChoseTime);
		textViewTapToShose = (TextView) findViewById(R.id.txtTabToChose);
		timePicker = (TimePicker) findViewById(R.id.timeTransfer);
		// checkInput treats a still-visible tap-to-choose hint as no time chosen; once a time is
		// set the hint is hidden and the picker shown, which clears that check.
		layoutChoseTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePicker.showDatePicker();
			}
		});
		timePicker.setOnTimeSettedListener(new OnTimeSettedListener() {

			@Override
			public void onTimeSetted() {
				textViewTapToShose.setVisibility(View.GONE);
				timePicker.setVisibility(View.VISIBLE);
			}
		});

		// Stored as a plain EditText, since only its text is read.
		editTextNote = (EdittextWithFont) findViewById(R.id.edittextNote);

		txtFromProvince = (TextView) findViewById(R.id.txtFromProvince);
		txtToProvince = (TextView) findViewById(R.id.txtToProvince);

		receivePointTittle = (TextView) findViewById(R.id.receivePointTittle);
		deliveryPointTittle = (TextView) findViewById(R.id.deliveryPointTittle);
		fromProvinceTitle = (TextView) findViewById(R.id.fromProvinceTitle);
		toProvinceTitle = (TextView) findViewById(R.id.toProvinceTitle);

		// The four section titles get the bold face and the two location labels the regular face.
		receivePointTittle.setTypeface(FontTypeface.getTypecace(this,
				"Proxima Nova Lg - Bold_0.ttf"));
		deliveryPointTittle.setTypeface(FontTypeface.getTypecace(this,
				"Proxima Nova Lg - Bold_0.ttf"));
		fromProvinceTitle.setTypeface(FontTypeface.getTypecace(this,
				"Proxima Nova Lg - Bold_0.ttf"));
		toProvinceTitle.setTypeface(FontTypeface.getTypecace(this,
				"Proxima Nova Lg - Bold_0.ttf"));

		txtFromProvince.setTypeface(FontTypeface.getTypecace(this,
				"Proxima Nova Lg - Regular_0.ttf"));
		txtToProvince.setTypeface(FontTypeface.getTypecace(this,
				"Proxima Nova Lg - Regular_0.ttf"));

	}

	/**
	 * The bill is sent only when every check in checkInput passes; checkInput reports the first
	 * failure itself.
	 */
	public void onClickCreateBill(View v) {
		if (checkInput()) {
			doCreateShopBilling();
		}
	}

	public void onChoseFromAddress(View v){
		// With nothing chosen yet, the popup gets "Hà Nội" and an empty district name as its
		// starting values.
		String cityName = "Hà Nội", districtName = "";
		if (cityFrom != null) {
			cityName = cityFrom.getCityName();
		}	
		if (districtFrom != null) {
			districtName = districtFrom.getDistrictName();
		}
		
		PopupInputLocationFragment
		.newInstances(GlobalInfo.globalInflater,
				CreateBillActivity.this,
				cityName, districtName, new OnChoseAddressListener() {

					@Override
					public void onComlete(
							ShipPlace cityChoosedPlace,
							ShipPlace districtChoosedPlace) {
						
						// Copies the chosen id and name into a new object of this end's own instead of
						// keeping the popup's reference, since setData may have left it null or
						// holding the province list's own item, shared with the other end.
						cityFrom = new ShipPlace();
						cityFrom.setCityId(cityChoosedPlace.getCityId());
						cityFrom.setCityName(cityChoosedPlace.getCityName());						
						districtFrom = new ShipPlace();
						districtFrom.setDistrictId(districtChoosedPlace.getDistrictId());
						districtFrom.setDistrictName(districtChoosedPlace.getDistrictName());
						
						// The label is built from the popup's own objects, so it shows exactly the
						// names that were just copied.
						setCityDistrictName(cityChoosedPlace, districtChoosedPlace, txtFromProvince);						
					}
				}).show(getSupportFragmentManager(), null);
	}
	
	public void onChoseToAddress(View v){
		String cityName = "Hà Nội", districtName = "";
		if (cityTo != null) {
			cityName = cityTo.getCityName();
		}	
		if (districtTo != null) {
			districtName = districtTo.getDistrictName();
		}
		
		PopupInputLocationFragment
		.newInstances(GlobalInfo.globalInflater,
				CreateBillActivity.this,
				cityName, districtName, new OnChoseAddressListener() {

					@Override
					public void onComlete(
							ShipPlace cityChoosedPlace,
							ShipPlace districtChoosedPlace) {
						
						// Same copying as at the from end, into this end's own fields, so the two
						// ends never share a ShipPlace.
						cityTo = new ShipPlace();
						cityTo.setCityId(cityChoosedPlace.getCityId());
						cityTo.setCityName(cityChoosedPlace.getCityName());						
						districtTo = new ShipPlace();
						districtTo.setDistrictId(districtChoosedPlace.getDistrictId());
						districtTo.setDistrictName(districtChoosedPlace.getDistrictName());
						
						setCityDistrictName(cityChoosedPlace, districtChoosedPlace, txtToProvince);
					}
				}).show(getSupportFragmentManager(), null);
	}

	/**
	 * Builds "district, city" from whichever names are non-empty, e.g. district "Ba Dinh" and city
	 * "Hà Nội" give "Ba Dinh, Hà Nội", a city alone gives "Hà Nội", and two empty names show the
	 * tap-to-choose text. Only the case where both places are null skips the name lookups.
	 */
	public void setCityDistrictName(ShipPlace cityChoosedPlace,
			ShipPlace districtChoosedPlace, TextView txtLocation) {
		if(cityChoosedPlace == null && districtChoosedPlace == null){
			txtLocation.setText(getResources().getString(R.string.textTapToChose));						
		} else {
			StringBuilder sb = new StringBuilder("");
			
			if (!StringUtility.isEmpty(districtChoosedPlace.getDistrictName())) {	
				sb.append(districtChoosedPlace.getDistrictName());
			}
			
			if (!StringUtility.isEmpty(cityChoosedPlace.getCityName())) {				
				if(sb.length() == 0){
					sb.append(cityChoosedPlace.getCityName());
				} else {
					sb.append(", ").append(cityChoosedPlace.getCityName());						
				}						
			}	
			if(sb.length() == 0){
				txtLocation.setText(getResources().getString(R.string.textTapToChose));						
			} else {
				txtLocation.setText(sb.toString());						
			}				
		}
	}

	/**
	 * A non-empty cached list is used directly, which fills and shows the form before initData
	 * returns. An error response falls back to DataManager's built-in list, while a good response
	 * is parsed in processData.
	 */
	public void loadCitys() {
		if(GlobalValue.listProcinces != null && GlobalValue.listProcinces.size() > 0){
			setData(GlobalValue.listProcinces);
			showInfo();
		} else {
			ApiController.doGetListProvinces(CreateBillActivity.this,
					new ResponseListener() {

						@Override
						public void processResponse(int code, String status) {
							setData(DataManager.genListTownShip());
							showInfo();
						}

						@Override
						public void processResponse(String response) {
							processData(response);

						}
					});
		}
	}

	/**
	 * Parses off the main thread, then applies the result on the UI thread in onPostExecute. A
	 * parse error leaves the cache as it was; a parse that yields an empty list empties the cache,
	 * so the next loadCitys fetches again. Either failure falls back to the built-in list.
	 */
	public void processData(String response) {
		AsyncTask<String, String, ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>>> asyn = 
				new AsyncTask<String, String, ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>>>() {

			@Override
			protected ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> doInBackground(
					String... params) {

				ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list = null;
				try {
					list = ParserUtility.getListProvinceFromJson(params[0]);	
					// The shared cache is created on first use and then refilled in place, so
					// other holders of the same list see the new contents.
					if(GlobalValue.listProcinces == null){
						GlobalValue.listProcinces = new ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>>();
					}
					GlobalValue.listProcinces.clear();
					GlobalValue.listProcinces.addAll(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (list == null || list.isEmpty()) {
					list = DataManager.genListTownShip();
				}
				return list;

			}

			@Override
			protected void onPostExecute(
					ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> result) {
				super.onPostExecute(result);
				setData(result);
				showInfo();
			}
		};
		asyn.execute(response);
	}

	/**
	 * Ends the loading state that initData started; it is called on every loadCitys path.
	 */
	public void showInfo(){
		layoutLoading.setVisibility(View.GONE);
		layoutInfo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * With no place from the intent, an end gets the city matching "Hà Nội" and its first
	 * district; the match found for the from end is reused for the to end instead of searching
	 * again. Each chosen city must have at least one district, because get(0) is read.
	 */
	public void setData(ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list) {
		
		Pair<ShipPlace, ArrayList<ShipPlace>> addressFrom = null;
		ShipPlace[] places = null;
		if(fromPlace == null){
			addressFrom = getAddress("Hà Nội", list);
			cityFrom = addressFrom.first;
			districtFrom = addressFrom.second.get(0);
		} else {
			// getPlace looks for an exact city name first; with no match it takes getAddress's
			// looser match and that city's first district.
			places = getPlace(fromPlace.getCityName(), fromPlace.getDistrictName(), list);
			cityFrom = places[0];
			districtFrom = places[1]; 
			
		}
		
		if(toPlace == null){
			if(addressFrom == null){
				addressFrom = getAddress("Hà Nội", list);
			}						
			cityTo = addressFrom.first;
			districtTo = addressFrom.second.get(0);
		} else {
			places = getPlace(toPlace.getCityName(), toPlace.getDistrictName(), list);
			cityTo = places[0];
			districtTo = places[1]; 				
		}
		
		setCityDistrictName(cityFrom, districtFrom, txtFromProvince);
		setCityDistrictName(cityTo, districtTo, txtToProvince);
	}

	/**
	 * A match is a substring either way, so "Hà Nội" matches a city named "Thành phố Hà Nội" and
	 * the reverse. With no match it returns the first province, so the list must not be empty.
	 */
	public ShipPlace getProvince(String provinceName,
			ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list) {
		int size = list.size();
		Pair<ShipPlace, ArrayList<ShipPlace>> pair;
		for (int i = 0; i < size; i++) {
			pair = list.get(i);
			if (pair.first.getCityName().contains(provinceName)
					|| provinceName.contains(pair.first.getCityName())) {
				return pair.first;
			}
		}
		return list.get(0).first;
	}

	/**
	 * Matches the same way as getProvince but returns the whole pair, giving callers the district
	 * list as well; with no match it returns the first entry.
	 */
	public Pair<ShipPlace, ArrayList<ShipPlace>> getAddress(String cityName,
			ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list) {
		int size = list.size();
		Pair<ShipPlace, ArrayList<ShipPlace>> pair;
		for (int i = 0; i < size; i++) {
			pair = list.get(i);
			if (pair.first.getCityName().contains(cityName)
					|| cityName.contains(pair.first.getCityName())) {
				return pair;
			}
		}
		return list.get(0);
	}

	/**
	 * Slot 0 is the city and slot 1 the district. Both use exact equals. A known city with an
	 * unknown district falls back to its first district, which throws if that city has no
	 * districts. An unknown city falls back to getAddress and its first district.
	 */
	public ShipPlace[] getPlace(String cityName, String districtName, ArrayList<Pair<ShipPlace,ArrayList<ShipPlace>>> list){
		ShipPlace[] places = new ShipPlace[2];
		
		Pair<ShipPlace, ArrayList<ShipPlace>> pair ;
		int size = list.size();
		 // The outer loop returns from inside at the first exact city match; only when no city
		 // matches does control reach the fallback below.
		 for(int i =0; i < size; i++){
			 pair = list.get(i);
			if(pair.first.getCityName().equals(cityName)){
				 places[0] = pair.first;
				 
				 ArrayList<ShipPlace> listDistrict = pair.second;
				 int s = listDistrict.size();
				 for(int j = 0; j < s; j++){
					 ShipPlace p = listDistrict.get(j);
					 if(p.getDistrictName().equals(districtName)){
						 places[1] = p;
						 break;
					 }						
				 }	
				 if(places[1] == null){
					 places[1] = listDistrict.get(0);	
				 }
				 return places;				
			}
		 }
		 pair = getAddress(cityName, list);
		 places[0] = pair.first;
		 places[1] = pair.second.get(0);
		 return places;
	}
	

	/**
	 * Checks run in screen order and stop at the first failure, which opens the keyboard on that
	 * field. The phone is checked twice, first for empty and then for format, and the receive time
	 * last, through an alert dialog.
	 */
	public boolean checkInput(){
		if(StringUtility.isEmpty(editTextFrom)){
			showKeyBoard(editTextFrom); return false;
		} else if(StringUtility.isEmpty(editTextTo)){
			showKeyBoard(editTextTo); return false;
		} else if(StringUtility.isEmpty(edtShipFee)){
			showKeyBoard(edtShipFee); return false;
		} else if(StringUtility.isEmpty(editTextProductFee)){
			showKeyBoard(editTextProductFee); return false;
		} else if(StringUtility.isEmpty(editTextTotalFee)){
			showKeyBoard(editTextTotalFee); return false;
		} else if(StringUtility.isEmpty(editTextReceiverName)){
			showKeyBoard(editTextReceiverName); return false;
		} else if(StringUtility.isEmpty(editTextReceiverNumber)){
			showKeyBoard(editTextReceiverNumber); return false;
		} else if(!StringUtil.isValidPhone(editTextReceiverNumber.getEditableText().toString().trim())){
			showKeyBoard(editTextReceiverNumber); return false;
		} else if(textViewTapToShose.getVisibility() == View.VISIBLE){
			DialogUtility.showDialogAlert(CreateBillActivity.this, "", getResources().getString(R.string.textErrorEmptyTimeReceive), "", null);
			return false;
		}
		return true;
	}

	/**
	 * Writes into the places passed in the intent when present, so those objects end up holding
	 * the edited values.
	 */
	public void doCreateShopBilling() {
		if(fromPlace == null){
			fromPlace = new ShipPlace();
		}	
		fromPlace.setPlaceName(editTextFrom.getEditableText().toString());
		// cityFrom and districtFrom are always non-null here once setData has run, since it or the
		// popup sets them before the form is shown.
		fromPlace.setCityId(cityFrom.getCityId());
		fromPlace.setCityName(cityFrom.getCityName());
		fromPlace.setDistrictId(districtFrom.getDistrictId());
		fromPlace.setDistrictName(districtFrom.getDistrictName());
	
		if(toPlace == null){
			toPlace = new ShipPlace();
		}	
		toPlace.setPlaceName(editTextTo.getEditableText().toString());
		toPlace.setCityId(cityTo.getCityId());
		toPlace.setCityName(cityTo.getCityName());
		toPlace.setDistrictId(districtTo.getDistrictId());
		toPlace.setDistrictName(districtTo.getDistrictName());
		
		ShopBilling billing = new ShopBilling();
		
		billing.setFromPlace(fromPlace);
		billing.setToPlace(toPlace);
		
		// getFeeValue parses the field text; checkInput has already rejected empty fees.
		billing.setShipFee(getFeeValue(edtShipFee));
		billing.setPrepaidFee(getFeeValue(editTextProductFee));
		billing.setAmountFee(getFeeValue(editTextTotalFee));
		billing.setReceiverName(editTextReceiverName.getEditableText().toString());
		billing.setReceviePhoneNumber(editTextReceiverNumber.getEditableText().toString());
		billing.setTimeReceive(timePicker.getTime());
		billing.setNote(editTextNote.getEditableText().toString());
		// The progress dialog is closed in both API callbacks.
		showProgressDialog(getResources().getString(R.string.TEXT_WAITING));
		
		// save place
		ShipSSharePreference.getInstance(this).putStringValue(ShipSSharePreference.SHIPS_FROM_PLACE, editTextFrom.getEditableText().toString());
		ShipSSharePreference.getInstance(this).putStringValue(ShipSSharePreference.SHIPS_TO_PLACE, editTextTo.getEditableText().toString());
		
		ApiController.doShopCreateBill(this, billing, new ResponseListener() {
			
			// On an error the dialog closes and the form stays filled, so the user can retry.
			@Override
			public void processResponse(int code, String status) {
				closeProgressDialog();
			}
			
			@Override
			public void processResponse(String response) {
				// isCreated must be set before onKeyBack, so it returns at once with
				// UPDATE_BILLING instead of asking to cancel.
				isCreated = true;
				closeProgressDialog();
				onKeyBack();
			}
		});
	
	}
	
	/**
	 * Drops every ',' and '.' and parses the rest, e.g. "1,250,000" or "1.250.000" give 1250000.
	 * Empty text, other characters or a value beyond int range throw NumberFormatException.
	 */
	public int getFeeValue(EdittextWithFont edt){
		String str = edt.getEditableText().toString().trim();
		return Integer.parseInt(str.replaceAll(Pattern.quote(","), "").replaceAll(Pattern.quote("."), ""));
	}
	
	public void initData() {
		layoutLoading.setVisibility(View.VISIBLE);
		layoutInfo.setVisibility(View.GONE);
		// A zero fee shows as an empty field, so the empty-field validator and checkInput treat it
		// as not entered.
		editTextProductFee.setText(""
				+ (productFee == 0 ? "" : productFee));
		edtShipFee.setText(""
				+ (shipFee == 0 ? "" : shipFee));
		editTextTotalFee.setText(""
				+ (totalFee == 0 ? "" : totalFee));
		
		// from place
		if(fromPlace == null || StringUtility.isEmpty(fromPlace.getPlaceName())){
			// This local shadows the field, so fromPlace keeps the intent's value; the saved text
			// defaults to empty.
			String fromPlace = ShipSSharePreference.getInstance(this).getStringValue(ShipSSharePreference.SHIPS_FROM_PLACE, "");
			editTextFrom.setText(fromPlace);
		} else {
			editTextFrom.setText(fromPlace.getPlaceName());
		}
		
		// to place
		if(toPlace == null || StringUtility.isEmpty(toPlace.getPlaceName())){
			String toPlace = ShipSSharePreference.getInstance(this).getStringValue(ShipSSharePreference.SHIPS_TO_PLACE, "");
			editTextTo.setText(toPlace);
		}else {	
			editTextTo.setText(toPlace.getPlaceName());
		}
		
		editTextReceiverName.setText("" + receiverName);
		editTextReceiverNumber
				.setText(""
						+ receiverNumber);
		// remark was already turned from null to empty in onCreate, so it is set directly.
		editTextNote.setText(remark);
		
		// Runs last because setData writes the location labels and showInfo reveals the form
		// filled above.
		loadCitys();
	}

	public void onClickBack(View v) {
		onKeyBack();
	}

	/**
	 * Before a bill is created, the user must confirm; accepting returns RESULT_OK without the
	 * UPDATE_BILLING extra, and cancelling stays on the screen. After creation it returns
	 * RESULT_OK with UPDATE_BILLING set to true, so callers tell the two apart by the extra.
	 */
	@Override
	public void onKeyBack() {
		if (!isCreated) {
			DialogUtility
					.showDialogConfirm(
							this,
							getResources().getString(
									R.string.textConfirmCancel),
							new ConfirmListener() {

								@Override
								public void doCancel() {

								}

								@Override
								public void doAccept() {
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_right);
								}
							});
		} else {
			Intent intent = new Intent();
			intent.putExtra("UPDATE_BILLING", isCreated);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Rejects every input whatever its text, since isValid always returns false.
	 */
	METValidator metValidatorNormal = new METValidator("") {

		@Override
		public boolean isValid(CharSequence text, boolean isEmpty) {
			boolean isValid = false;
			return isValid;
		}
	};

}
