/*
 * Shows one shop billing record, chosen by an int id from the launching intent, with its pickup
 * and drop-off places, its fees and its assigned shipper. onCreate reads the id, inflates the
 * layout and calls initView, which binds views and listeners and then starts loadData. loadData
 * requests the record through ApiController. On success, processResult parses the JSON on a
 * background thread into the shared shopBillingDetail field, and fetchData then copies it into the
 * views. Three panels (info, loading, error) are switched so that one is visible at a time. On
 * back, the screen either returns whether the shipper was made a favourite or, when opened from a
 * notification, opens MainActivity.
 */
package com.dalvenix.ships.view.activity.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.OnClickButtonListener;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.response.ErrorResponse;
import com.dalvenix.ships.model.shop.ShopBillingDetail;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.utils.Utils;
import com.dalvenix.ships.view.base.BABaseActivity;
import com.dalvenix.ships.widgets.BgButtonAcceptView;

import org.json.JSONException;

public class DetailBillingActivity extends BABaseActivity{
    /**
     * Id of the record shown; a missing extra yields -1, and onCreate closes the screen for any
     * negative value. loadData overwrites it, so the refresh button reuses the last requested id.
     */
    int billingId;
    TextView textFromName;
    TextView txtFromPlace;
    TextView txtProductFee;
    TextView textToName;
    TextView txtToPlace;
    TextView txtShipFee;
    TextView textButton;

    TextView txtShipperName;
    TextView txtShipperPhoneNumber;
    TextView txtShipperOrders;
    TextView txtShipperLike;
    public ImageView iconFavourite;

    public ImageView iconPhone;
    public ImageView iconEmail;


    LinearLayout layoutLoading;
    LinearLayout layoutError;
    RelativeLayout layoutInfo;
    Button buttonRefesh;
    TextView textViewError;
    BgButtonAcceptView bgButtonAcceptView;
    /**
     * Parsed record shared by the click handlers and fetchData; it is assigned on the background
     * thread in processResult and read on the UI thread after the task completes, and it is null
     * until the first successful parse.
     */
    ShopBillingDetail shopBillingDetail;
    /**
     * Set once the add-favourite call succeeds, and returned to the caller as UPDATE_FAVOURITE in
     * onKeyBack.
     */
    private boolean isUpdateFavourite;
    /**
     * True when launched with FROM_NOTIFY; it switches onKeyBack from returning a result to
     * opening MainActivity.
     */
    private boolean isFromNotify;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.billingId = intent.getIntExtra("BILLING_ID",-1);
        // finish() does not end onCreate, so the return is needed to skip inflating the layout and
        // starting a request with a missing id.
        if(this.billingId < 0){
            finish();
            return;
        }
        this.isFromNotify = intent.getBooleanExtra("FROM_NOTIFY",false);
        setContentView(R.layout.layout_billing_detail);
        initView();
    }

    public void initView(){
        bgButtonAcceptView = (BgButtonAcceptView) findViewById(R.id.btnAccept);
        bgButtonAcceptView.setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClick() {
                // Opening the map needs coordinates for both ends; if either is null, an alert is
                // shown instead. This handler reads shopBillingDetail, so it relies on a record
                // having been parsed.
                if(shopBillingDetail.getFromPlace().getPlaceCoordinate() == null || shopBillingDetail.getToPlace().getPlaceCoordinate() == null){
                    DialogUtility.showDialogAlert(DetailBillingActivity.this,"",getResources().getString(R.string.alertNoCoordinateInfo),"",null);
                }else {
                    if (shopBillingDetail.getFromPlace().getPlaceCoordinate() != null && shopBillingDetail.getToPlace().getPlaceCoordinate() != null) {
                            // Both place objects are passed to MapActivity as Intent extras, so
                            // their type must be one that putExtra accepts, such as Serializable
                            // or Parcelable.
                            Intent jouneyIntent = new Intent(DetailBillingActivity.this, MapActivity.class);
                            jouneyIntent.putExtra("FROM_PLACE", shopBillingDetail.getFromPlace());
                            jouneyIntent.putExtra("TO_PLACE", shopBillingDetail.getToPlace());
                            startActivity(jouneyIntent);

                    } else {
                        DialogUtility.showDialogAlert(DetailBillingActivity.this, "", getResources().getString(R.string.alertNoCoordinateInfo), "", null);
                    }
                }
            }
        });
        textFromName = (TextView) findViewById(R.id.textFromName);
        // Each label gets one of two font files loaded through FontTypeface: semibold for names
        // and the button text, regular for addresses, fees and shipper lines.
        textFromName.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Semibold_0.ttf"));
        txtFromPlace = (TextView) findViewById(R.id.txtFromPlace);
        txtFromPlace.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtProductFee = (TextView) findViewById(R.id.txtProductFee);
        txtProductFee.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        textToName = (TextView) findViewById(R.id.textToName);
        textToName.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Semibold_0.ttf"));
        txtToPlace = (TextView) findViewById(R.id.txtToPlace);
        txtToPlace.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipFee = (TextView) findViewById(R.id.txtShipFee);
        txtShipFee.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        textButton = (TextView) findViewById(R.id.textButton);
        textButton.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Semibold_0.ttf"));

        txtShipperName = (TextView) findViewById(R.id.txtShipperName);
        txtShipperName.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipperPhoneNumber = (TextView) findViewById(R.id.txtShipperPhoneNumber);
        txtShipperPhoneNumber.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipperOrders = (TextView) findViewById(R.id.txtShipperOrders);
        txtShipperOrders.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipperLike = (TextView) findViewById(R.id.txtShipperLike);
        txtShipperLike.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));

        // Panels swapped by loadData, processResult and showError.
        layoutInfo = (RelativeLayout) findViewById(R.id.layoutInfo);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutError = (LinearLayout) findViewById(R.id.layoutError);
        textViewError = (TextView) findViewById(R.id.errorAlert);
        buttonRefesh = (Button) findViewById(R.id.refreshButton);
        iconFavourite = (ImageView) findViewById(R.id.iconAddFavourite);
        iconPhone = (ImageView) findViewById(R.id.iconPhone);
        iconEmail = (ImageView) findViewById(R.id.iconEmail);

        iconPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone number shows a short toast; otherwise the number is formatted
                // into the confirmation text, and dialing happens only after the user accepts.
                if(StringUtility.isEmpty(shopBillingDetail.getShipperModel().getPhoneNumber())){
                    Toast.makeText(DetailBillingActivity.this,getResources().getString(R.string.alertCannotCallShipper),Toast.LENGTH_SHORT).show();
                }else{
                    String message = String.format(getResources().getString(R.string.textConfirmCall),shopBillingDetail.getShipperModel().getPhoneNumber());
                    DialogUtility.showDialogConfirm(DetailBillingActivity.this, message, new ConfirmListener() {
                        @Override
                        public void doCancel() {

                        }

                        @Override
                        public void doAccept() {
                            Utils.callPhone(DetailBillingActivity.this, shopBillingDetail.getShipperModel().getPhoneNumber());
                        }
                    });
                }

            }
        });
        iconEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS action also depends on the shipper's phone number, and passes an empty
                // string as the second argument to Utils.sendSMS.
                if(StringUtility.isEmpty(shopBillingDetail.getShipperModel().getPhoneNumber())){
                    Toast.makeText(DetailBillingActivity.this,getResources().getString(R.string.alertCannotSMSShipper),Toast.LENGTH_SHORT).show();
                }else{
                    Utils.sendSMS(DetailBillingActivity.this,"",shopBillingDetail.getShipperModel().getPhoneNumber());
                }
            }
        });
        buttonRefesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses the stored billingId, which is the id requested last.
                loadData(billingId);
            }
        });
        // The first load starts only after every view and listener is bound, since loadData and
        // its callbacks change these views.
        loadData(this.billingId);
    }

    /**
     * Copies the parsed record into the views; within this class it is called only from
     * processResult after the field was found non-null.
     */
    public void fetchData(){
        textFromName.setText(shopBillingDetail.getFromPlace().getPlaceName());
        txtFromPlace.setText(shopBillingDetail.getFromPlace().getPlaceAddress());
        textToName.setText(shopBillingDetail.getToPlace().getPlaceName());
        txtToPlace.setText(shopBillingDetail.getToPlace().getPlaceAddress());
        // Fees are ints formatted by StringUtility.convertIntToString; the empty-string prefix
        // makes the argument a String concatenation.
        txtShipFee.setText(""+StringUtility.convertIntToString(shopBillingDetail.getShipFee()));
        txtProductFee.setText(""+StringUtility.convertIntToString(shopBillingDetail.getPrepaidFee()));

        txtShipperName.setText(shopBillingDetail.getShipperModel().getName());
        // Each shipper line joins a localized label with its value; for example, 12 likes and 3
        // dislikes give the rate label followed by ": 12 likes; 3 dislikes", where the words likes
        // and dislikes are fixed text.
        txtShipperPhoneNumber.setText(getResources().getString(R.string.text_phonenumber)+": "+shopBillingDetail.getShipperModel().getPhoneNumber());
        txtShipperOrders.setText(getResources().getString(R.string.text_done_order_number)+": "+shopBillingDetail.getShipperModel().getOrders());
        txtShipperLike.setText(getResources().getString(R.string.text_rate)+": "+shopBillingDetail.getShipperModel().getLikes() + " likes; "+shopBillingDetail.getShipperModel().getDislike()+" dislikes");
        // The click listener is attached only when the shipper is not yet a favourite; an existing
        // favourite just gets the on icon in the else branch.
        if(!shopBillingDetail.getShipperModel().isFavorite()){
            iconFavourite.setImageResource(R.drawable.icon_favourite_off);
            iconFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shipper is identified to the API by name. The error callback does
                    // nothing, so the icon stays off; on success the icon, the model's favourite
                    // flag and isUpdateFavourite are all updated, so the change reaches the caller
                    // on back.
                    ApiController.doShopAddFavoriteShipper(DetailBillingActivity.this, shopBillingDetail.getShipperModel().getName(), new ResponseListener() {
                        @Override
                        public void processResponse(int errorCode, String messages) {

                        }

                        @Override
                        public void processResponse(String response) {
                            iconFavourite.setImageResource(R.drawable.icon_favourite_on);
                            shopBillingDetail.getShipperModel().setFavorite(true);
                            isUpdateFavourite = true;
                        }
                    });
                }
            });
        }else {
            iconFavourite.setImageResource(R.drawable.icon_favourite_on);
        }
    }

    /**
     * Shows the loading panel and requests the record. The result arrives through
     * ResponseListener, either as an error code with a message body or as the raw response string.
     */
    public void loadData(int billingId){
        this.billingId = billingId;
        layoutInfo.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);

        ApiController.doGetBillingDetail(this, billingId, new ResponseListener() {
            @Override
            public void processResponse(int errorCode, String messages) {
                try{
                    Gson gson = new Gson();
                    ErrorResponse errorResponse = gson.fromJson(messages,ErrorResponse.class);
                    String messErrorAPI ="Có lỗi xảy ra. Vui lòng thử lại!";
                    if(errorResponse != null && !(StringUtility.isEmpty(errorResponse.getMessage()))){
                        messErrorAPI = errorResponse.getMessage();
                    }
                    showError(messErrorAPI);
                }catch (Exception e){
                    //showError as alert cannot get information;
                    showError(getResources().getString(R.string.alertCannotGetInfo));
                }

            }

            @Override
            public void processResponse(String response) {
                Log.e("response",""+response);
                processResult(response);
            }
        });
    }

    /**
     * Parses the response off the UI thread. doInBackground writes the shared field directly and
     * returns null, so onPostExecute checks the field and not its argument. On JSONException the
     * field keeps its previous value; when that value is null, the error panel is shown.
     */
    public void processResult(String response){
        AsyncTask<String, String, ShopBillingDetail> asyn = new AsyncTask<String, String, ShopBillingDetail>() {
            @Override
            protected ShopBillingDetail doInBackground(String... params) {
                try {
                    shopBillingDetail = ParserUtility.getShopBillingDetailFromJson(params[0]);
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ShopBillingDetail s) {
                super.onPostExecute(s);
                if(shopBillingDetail != null){
                    layoutInfo.setVisibility(View.VISIBLE);
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.GONE);
                    fetchData();
                }else {
                    //show error alert cannot get information;
                    showError(getResources().getString(R.string.alertCannotGetInfo));
                }

            }
        };
        // The raw response is the only parameter and is read back as params[0].
        asyn.execute(response);
    }

    /**
     * Hides the info and loading panels and shows the error panel with the given text, converted
     * to a String by the empty-string concatenation.
     */
    public void showError(String error){
        layoutInfo.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        textViewError.setText(""+error);
    }
    /**
     * Takes a View so that it fits the onClick handler signature, and delegates to onKeyBack.
     */
    public void onClickBack(View v){
        onKeyBack();
    }

    @Override
    public void onKeyBack() {
        // Normal launch: returns RESULT_OK with UPDATE_FAVOURITE, so the calling screen receives
        // whether a shipper was added to favourites during this visit.
        if(!this.isFromNotify) {
            Intent intent = new Intent();
            intent.putExtra("UPDATE_FAVOURITE", this.isUpdateFavourite);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }else{
            // From a notification, MainActivity is started before this screen finishes; both
            // branches apply the same slide-out animation after finish().
            Intent mainIntent = new Intent(this,MainActivity.class);
            startActivity(mainIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }
}
