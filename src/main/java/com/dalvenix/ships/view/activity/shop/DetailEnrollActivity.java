/*
 * Shows one billing together with one shipper who enrolled for it, and lets the shop accept that
 * shipper, mark them as a favourite, call them or text them. onCreate checks the billing and
 * shipper ids in the launching Intent, and initView wires the views and starts loadData. On
 * success, loadData fills shopBilling and shipperModel, switches to the info panel and calls
 * fetchData to populate the views; on failure it calls showError. The listeners and
 * doAcceptShipper read the shared shopBilling and shipperModel, so they depend on a successful
 * load. onKeyBack either returns a result carrying the UPDATE_FAVOURITE flag or, when the screen
 * was opened from a notification, starts MainActivity.
 */
package com.dalvenix.ships.view.activity.shop;

import android.content.Intent;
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
import com.dalvenix.ships.interfaces.DialogListener;
import com.dalvenix.ships.interfaces.OnClickButtonListener;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.response.ErrorResponse;
import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.FontTypeface;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.utils.Utils;
import com.dalvenix.ships.view.base.BABaseActivity;
import com.dalvenix.ships.widgets.BgButtonAcceptView;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailEnrollActivity extends BABaseActivity {

    TextView textFromName;
    TextView txtFromPlace;
    TextView txtProductFee;
    TextView textToName;
    TextView txtToPlace;
    TextView txtShipFee;
    TextView txtShipperName;
    TextView txtShipperPhoneNumber;
    TextView txtShipperOrders;
    TextView txtShipperLike;
    TextView textButton;
    public ImageView iconFavourite;
    public ImageView iconPhone;
    public ImageView iconEmail;
    LinearLayout layoutShipper;
    BgButtonAcceptView bgButtonAcceptView;
    /**
     * Created on the first successful load and reused on each refresh; the click handlers and
     * doAcceptShipper read them.
     */
    ShopBilling shopBilling;
    ShipperModel shipperModel;
    /**
     * Taken from the launching Intent; onCreate closes the activity if either is negative, and
     * loadData rewrites them with the values it is given.
     */
    int shipperId;
    int billingId;

    /**
     * Three alternative panels: after loadData, a successful response or showError, exactly one of
     * info, loading or error is visible.
     */
    RelativeLayout layoutInfo;
    LinearLayout layoutLoading;
    LinearLayout layoutError;
    TextView textViewError;
    Button buttonRefesh;
    /**
     * Becomes true once an add-favourite request succeeds, and onKeyBack reports it to the caller
     * as UPDATE_FAVOURITE.
     */
    private boolean isUpdateFavourite;
    /**
     * Decides whether onKeyBack returns a result to the caller or starts MainActivity.
     */
    private boolean isFromNotify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives the default -1, which fails the check. The return is needed
        // because finish does not stop onCreate, so no layout would be inflated and no request
        // sent.
        billingId = intent.getIntExtra("BILLING_ID", -1);
        if (billingId < 0) {
            finish();
            return;
        }
        shipperId = intent.getIntExtra("SHIPPER_ID", -1);
        if (shipperId < 0) {
            finish();
            return;
        }
        isFromNotify = intent.getBooleanExtra("FROM_NOTIFY", false);
        // The layout is set only after both ids are valid; initView looks up views in it, and
        // findViewById would find nothing before this call.
        setContentView(R.layout.layout_detail_enroll);
        initView();
    }

    public void initView() {
        bgButtonAcceptView = (BgButtonAcceptView) findViewById(R.id.btnAccept);
        // The accept button first shows a confirmation with the shipper name put into
        // textConfirmChoseShipper. Only doAccept leads to doAcceptShipper; cancelling does
        // nothing.
        bgButtonAcceptView.setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClick() {
                String dialogTextAcceptShipper = String.format(getResources().getString(R.string.textConfirmChoseShipper), shipperModel.getName());
                DialogUtility.showDialogConfirm(DetailEnrollActivity.this, dialogTextAcceptShipper, new ConfirmListener() {
                    @Override
                    public void doCancel() {

                    }

                    @Override
                    public void doAccept() {
                        doAcceptShipper();
                    }
                });
            }
        });
        textFromName = (TextView) findViewById(R.id.textFromName);
        txtFromPlace = (TextView) findViewById(R.id.txtFromPlace);
        txtProductFee = (TextView) findViewById(R.id.txtProductFee);
        textToName = (TextView) findViewById(R.id.textToName);
        txtToPlace = (TextView) findViewById(R.id.txtToPlace);
        txtShipFee = (TextView) findViewById(R.id.txtShipFee);
        txtShipperName = (TextView) findViewById(R.id.txtShipperName);
        txtShipperPhoneNumber = (TextView) findViewById(R.id.txtShipperPhoneNumber);
        txtShipperOrders = (TextView) findViewById(R.id.txtShipperOrders);
        txtShipperLike = (TextView) findViewById(R.id.txtShipperLike);
        textButton = (TextView) findViewById(R.id.textButton);

        // The semibold font goes to the two place names and the button label, and the regular font
        // goes to every other text.
        textFromName.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Semibold_0.ttf"));
        txtFromPlace.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtProductFee.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        textToName.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Semibold_0.ttf"));
        txtToPlace.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipFee.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        textButton.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Semibold_0.ttf"));
        txtShipperName.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipperPhoneNumber.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipperOrders.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));
        txtShipperLike.setTypeface(FontTypeface.getTypecace(this, "Proxima Nova Lg - Regular_0.ttf"));

        layoutInfo = (RelativeLayout) findViewById(R.id.layoutInfo);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutError = (LinearLayout) findViewById(R.id.layoutError);
        textViewError = (TextView) findViewById(R.id.errorAlert);
        buttonRefesh = (Button) findViewById(R.id.refreshButton);
        // Refresh repeats the detail request with the stored ids and shows the loading panel
        // again.
        buttonRefesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(billingId, shipperId);
            }
        });

        iconFavourite = (ImageView) findViewById(R.id.iconAddFavourite);
        iconPhone = (ImageView) findViewById(R.id.iconPhone);
        iconEmail = (ImageView) findViewById(R.id.iconEmail);

        // First favourite handler: it adds the shipper by name only when not already a favourite.
        // On success it updates the model and the flag but not the icon, and errors are ignored.
        // fetchData replaces this handler when the shipper is not a favourite.
        iconFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shipperModel.isFavorite()) {
                    ApiController.doShopAddFavoriteShipper(DetailEnrollActivity.this, shipperModel.getName(), new ResponseListener() {
                        @Override
                        public void processResponse(int statusCode, String content) {

                        }

                        @Override
                        public void processResponse(String content) {
                            shipperModel.setFavorite(true);
                            isUpdateFavourite = true;
                        }
                    });
                }
            }
        });

        iconPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone number shows a toast; otherwise the number is confirmed in a
                // dialog and dialled through Utils.callPhone only after acceptance.
                if (StringUtility.isEmpty(shipperModel.getPhoneNumber())) {
                    Toast.makeText(DetailEnrollActivity.this, getResources().getString(R.string.alertCannotCallShipper), Toast.LENGTH_SHORT).show();
                } else {
                    String dialogTextCall = String.format(getResources().getString(R.string.textConfirmCall), shipperModel.getPhoneNumber());
                    DialogUtility.showDialogConfirm(DetailEnrollActivity.this, dialogTextCall, new ConfirmListener() {
                        @Override
                        public void doCancel() {

                        }

                        @Override
                        public void doAccept() {
                            Utils.callPhone(DetailEnrollActivity.this, shipperModel.getPhoneNumber());
                        }
                    });
                }
            }
        });

        iconEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email icon also checks the phone number and opens an SMS to it with an empty
                // message body.
                if (StringUtility.isEmpty(shipperModel.getPhoneNumber())) {
                    Toast.makeText(DetailEnrollActivity.this, getResources().getString(R.string.alertCannotSMSShipper), Toast.LENGTH_SHORT).show();
                } else {
                    Utils.sendSMS(DetailEnrollActivity.this, "", shipperModel.getPhoneNumber());
                }
            }
        });

        // Tapping the shipper panel opens the same accept confirmation as the accept button.
        layoutShipper = (LinearLayout) findViewById(R.id.layoutShipper);
        layoutShipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dialogTextAcceptShipper = String.format(getResources().getString(R.string.textConfirmChoseShipper), shipperModel.getName());
                DialogUtility.showDialogConfirm(DetailEnrollActivity.this, dialogTextAcceptShipper, new ConfirmListener() {
                    @Override
                    public void doCancel() {

                    }

                    @Override
                    public void doAccept() {
                        doAcceptShipper();
                    }
                });
            }
        });

        // The first load starts last, so every view and listener exists before the callbacks
        // switch panels or call fetchData.
        loadData(billingId, shipperId);
    }

    /**
     * Copies the loaded billing and shipper into the views. This must run after loadData has
     * filled both shopBilling and shipperModel. Both fee values pass through
     * StringUtility.convertIntToString.
     */
    public void fetchData() {
        textFromName.setText(shopBilling.getFromPlace().getPlaceName());
        txtFromPlace.setText(shopBilling.getFromPlace().getPlaceAddress());
        textToName.setText(shopBilling.getToPlace().getPlaceName());
        txtToPlace.setText(shopBilling.getToPlace().getPlaceAddress());
        txtShipFee.setText("" + StringUtility.convertIntToString(shopBilling.getShipFee()));
        txtProductFee.setText("" + StringUtility.convertIntToString(shopBilling.getPrepaidFee()));

        txtShipperName.setText(shipperModel.getName());
        txtShipperPhoneNumber.setText(getResources().getString(R.string.text_phonenumber) + ": " + shipperModel.getPhoneNumber());
        txtShipperOrders.setText(getResources().getString(R.string.text_done_order_number) + ": " + shipperModel.getOrders());
        // For example, 12 likes and 3 dislikes give the rate label followed by ": 12 likes; 3
        // dislikes".
        txtShipperLike.setText(getResources().getString(R.string.text_rate) + ": " + shipperModel.getLikes() + " likes; " + shipperModel.getDislike() + " dislikes");

        // For a shipper who is not a favourite, this replaces initView's handler with one that
        // also turns the icon on when the request succeeds, and shows alertActionUnsuccess when it
        // fails. For a favourite, the icon is set to on and initView's handler stays, doing
        // nothing because isFavorite is true.
        if (!shipperModel.isFavorite()) {
            iconFavourite.setImageResource(R.drawable.icon_favourite_off);
            iconFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiController.doShopAddFavoriteShipper(DetailEnrollActivity.this, shipperModel.getName(), new ResponseListener() {
                        @Override
                        public void processResponse(int statusCode, String content) {
                            Toast.makeText(DetailEnrollActivity.this, getResources().getString(R.string.alertActionUnsuccess), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void processResponse(String content) {
                            shipperModel.setFavorite(true);
                            iconFavourite.setImageResource(R.drawable.icon_favourite_on);
                            isUpdateFavourite = true;
                        }
                    });
                }
            });
        } else {
            iconFavourite.setImageResource(R.drawable.icon_favourite_on);
        }
    }

    /**
     * Stores the ids, shows only the loading panel and requests the billing-with-shipper detail;
     * one of the two callbacks then leaves either the info panel or the error panel visible.
     */
    public void loadData(int billingId, int shipperId) {
        this.billingId = billingId;
        this.shipperId = shipperId;
        layoutError.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        layoutInfo.setVisibility(View.GONE);
        ApiController.doGetBillingWithShipperDetail(this, billingId, shipperId, new ResponseListener() {
            @Override
            public void processResponse(int statusCode, String content) {
                // The error body is parsed as an ErrorResponse. Its message is shown when it is
                // non-empty; otherwise the fixed fallback text is shown. If parsing throws,
                // text_error_retry is shown instead.
                try {
                    Gson gson = new Gson();
                    ErrorResponse errorInfo = gson.fromJson(content, ErrorResponse.class);
                    String errorMessage = "Có lỗi xảy ra. Vui lòng thử lại!";
                    if (errorInfo != null && !StringUtility.isEmpty(errorInfo.getMessage())) {
                        errorMessage = errorInfo.getMessage();
                    }
                    showError(errorMessage);
                } catch (Exception e) {
                    showError(getResources().getString(R.string.text_error_retry));
                }
            }

            @Override
            public void processResponse(String content) {
                Log.e("responseDetail", "response " + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    // The objects are reused across refreshes and bindJSONData writes over their
                    // fields. The ids come from the request arguments, not from the JSON.
                    if (shopBilling == null) {
                        shopBilling = new ShopBilling();
                    }
                    shopBilling.bindJSONData(jsonObject);
                    shopBilling.setId(billingId);

                    if (shipperModel == null) {
                        shipperModel = new ShipperModel();
                    }

                    // The shipper data sits under "enrollment" and is read as a string, then
                    // parsed again. If that string is not valid JSON, the JSONException branch
                    // shows alertNoInfo.
                    String enrollMent = ParserUtility.getStringValue(jsonObject, "enrollment");
                    JSONObject enrollmentObject = new JSONObject(enrollMent);

                    shipperModel.bindJSONData(enrollmentObject);
                    shipperModel.setId(shipperId);

                    // The info panel becomes visible before fetchData fills it, so the texts
                    // appear in the same pass.
                    layoutInfo.setVisibility(View.VISIBLE);
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.GONE);
                    fetchData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(getResources().getString(R.string.alertNoInfo));
                }
            }
        });
    }

    /**
     * Shows only the error panel. The "" + concatenation turns a null message into the text "null"
     * instead of passing null to setText.
     */
    public void showError(String message) {
        layoutInfo.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        textViewError.setText("" + message);
    }


    /**
     * Shows a progress dialog and sends the accept request with the ids of the loaded models. On
     * failure, an alert shows the server message or a fallback. On success, an alert names the
     * shipper and, once closed, calls onKeyBack to leave the screen. Each callback closes the
     * progress dialog after showing its alert.
     */
    public void doAcceptShipper() {
        showProgressDialog(getResources().getString(R.string.TEXT_WAITING));
        ApiController.doShopAcceptShipper(this, shopBilling.getId(), shipperModel.getId(), new ResponseListener() {
            @Override
            public void processResponse(int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    ErrorResponse errorInfo = gson.fromJson(content, ErrorResponse.class);
                    String errorMessage = "Có lỗi xảy ra. Vui lòng thử lại!";
                    if (errorInfo != null && !StringUtility.isEmpty(errorInfo.getMessage())) {
                        errorMessage = errorInfo.getMessage();
                    }
                    DialogUtility.showDialogAlert(DetailEnrollActivity.this, "", errorMessage, "", null);
                } catch (Exception e) {
                    DialogUtility.showDialogAlert(DetailEnrollActivity.this, "", getResources().getString(R.string.text_error_retry), "", null);
                }
                closeProgressDialog();
            }

            @Override
            public void processResponse(String content) {
                String dialogTextAcceptSuccess = String.format(getResources().getString(R.string.textChoseShipperSuccess), shipperModel.getName());
                DialogUtility.showDialogAlert(DetailEnrollActivity.this, "", dialogTextAcceptSuccess, "", new DialogListener() {
                    @Override
                    public void after() {
                        onKeyBack();
                    }
                });
                closeProgressDialog();
            }
        });
    }


    /**
     * The back control's click handler; it takes the same path as the back key.
     */
    public void onClickBack(View v) {
        onKeyBack();
    }

    @Override
    public void onKeyBack() {
        // Normal launch: the result carries the favourite flag under RESULT_OK and the screen
        // slides out. Launch from a notification: MainActivity is started instead and no result is
        // set. Both paths finish the activity before applying the slide animation.
        if (!isFromNotify) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("UPDATE_FAVOURITE", isUpdateFavourite);
            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

}
