/*
 * Shows shippers and the shop on a Google Map, polls the server to keep their positions current,
 * and lets the shop turn an order broadcast on or off with a switch. onCreateView wires the
 * switch, the marker click listener and the info-window listeners, then calls initData. initData
 * loads shipper and shop locations, draws their markers, moves the camera and starts polling
 * through startMonitor. The polling runnable redraws markers and re-posts itself on
 * updatePositionHandler until stopMonitor clears its flag. A marker click copies that entity's
 * details into fields, which the info window adapter and the info-window click handler read
 * afterwards.
 */
package com.dalvenix.ships.view.fragment.shop.sub;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.DialogListener;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.ShipperMarker;
import com.dalvenix.ships.model.ShopMarker;
import com.dalvenix.ships.model.request.BroadcastHasOrder;
import com.dalvenix.ships.model.request.DeleteHasOrder;
import com.dalvenix.ships.model.request.GetVipShipperRequest;
import com.dalvenix.ships.model.response.ErrorResponse;
import com.dalvenix.ships.model.response.GetShipLocationResponse;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.utils.ConfigUtility;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.utils.Utils;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.fragment.shop.BaseShopFragment;

import java.util.ArrayList;

public class ShipMapFragment extends BaseShopFragment {
    /**
     * Guard for the switch listener: while false, the next checked-change event only sets it back
     * to true and sends no request, so code can move the switch without calling the server.
     */
    private boolean onCheckRequest;
    /**
     * Polling flag read by updatePositionRunable; once stopMonitor clears it, the next scheduled
     * run neither requests nor re-posts, which ends the chain.
     */
    private boolean isUpdatePosition;
    private GoogleMap map;
    private CustomInfoWindowAdapter customInfoWindowAdapter;
    MainActivity mainActivity;


    /**
     * Copied from the shop on each full load; a VIP shop may use the switch even when no stored
     * location exists.
     */
    private boolean isShopVip;
    /**
     * Fallback polling delay in milliseconds, used when the server sends no update cycle or the
     * poll fails.
     */
    private static final int timeUpdate = 10000;

    /**
     * Side length in pixels of the whole world at zoom 0 in the map's tile projection;
     * getBoundsZoomLevel divides the view size by it.
     */
    private static final int WORLD_PX_HEIGHT = 256;
    private static final int WORLD_PX_WIDTH = 256;
    /**
     * Upper cap applied to the computed zoom, so a very small bounds box cannot ask for a deeper
     * zoom than 21.
     */
    private static final int ZOOM_MAX = 21;

    /**
     * Natural log of 2, used to turn Math.log into a base-2 logarithm in zoom.
     */
    private static final double LN2 = 0.6931471805599453;

    LinearLayout layoutLoading,layoutError;
    RelativeLayout layoutBottom;

    Button buttonRefresh;

    SwitchCompat switchView;

    private String name;
    private String phoneNumber;
    private String email;
    private String remark;
    private boolean isShop;
    private boolean isVip;
    private int level;

    ArrayList<LatLng> markerPoints;
    /**
     * Shippers currently drawn on the map, each holding its own Marker; cleared and rebuilt on
     * every full load and every poll.
     */
    ArrayList<ShipperMarker> listShipperMarker = new ArrayList<>();
    /**
     * Shop entry with its drawn marker; null until a response carries a shop with a location.
     */
    ShopMarker shopMarker;

    ArrayList<LatLng> listPoints = new ArrayList<>();
    /**
     * LruCache without a sizeOf override counts each entry as one, so this limit (a heap-based
     * figure) caps the number of cached marker icons, keyed by the name passed to
     * getBitmapDescriptor.
     */
    LruCache<String, BitmapDescriptor> cache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    Marker selectMarker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; the fragment calls its progress dialog
        // methods and its fragment manager throughout.
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // The listener below handles both user toggles and programmatic changes made through
        // setSwitchView; onCheckRequest tells them apart.
        switchView = (SwitchCompat) view.findViewById(R.id.switchView);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // A programmatic change arrives with the flag false: it is re-armed to true and
                // the event ends here, so no request is sent.
                if (!onCheckRequest) {
                    onCheckRequest = true;
                    return;
                } else {
                    final String latitude = ShipSSharePreference.getInstance(mainActivity).getStringValue(ShipSSharePreference.SHIPS_LAST_LAT, "");
                    final String longitude = ShipSSharePreference.getInstance(mainActivity).getStringValue(ShipSSharePreference.SHIPS_LAST_LNG, "");

                    // Goes ahead only for a VIP shop or when both stored coordinates are
                    // non-empty; otherwise the alert below explains the missing location and
                    // reverts the switch.
                    if (isShopVip || !(latitude.length() == 0 || longitude.length() == 0)) {
                        mainActivity.showProgressDialog("Xin chờ giây lát...");


                        // API Request
                        if (isChecked) {
                            BroadcastHasOrder broadcastHasOrder = new BroadcastHasOrder();
                            // The broadcast is still sent without coordinates (VIP case);
                            // parameters are set only when both values exist.
                            if (latitude.length() != 0 && longitude.length() != 0) {
                                broadcastHasOrder.setRequsetParams(latitude, longitude);
                            }
                            ApiController.doPostRequest(mainActivity, broadcastHasOrder, new ResponseListener() {
                                @Override
                                public void processResponse(String data) {
                                    mainActivity.closeProgressDialog();
                                    // Success
                                    initData();
                                }

                                // Failure path: shows the server message when the body parses to a
                                // non-empty message, otherwise a generic one, and turns the switch
                                // back off without firing another request.
                                @Override
                                public void processResponse(int state, String data) {
                                    try {
                                        Gson gson = new Gson();
                                        ErrorResponse errorResponse = gson.fromJson(data, ErrorResponse.class);
                                        String message;
                                        if (errorResponse == null || StringUtility.isEmpty(errorResponse.getMessage())) {
                                            message = "Có lỗi xảy ra. Vui lòng thử lại!";
                                        } else {
                                            message = errorResponse.getMessage();
                                        }
                                        // Error
                                        setSwitchView(false, false);
                                        Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        setSwitchView(false, false);
                                        Toast.makeText(mainActivity, "Có lỗi xảy ra!", Toast.LENGTH_SHORT).show();
                                    }

                                    mainActivity.closeProgressDialog();
                                }
                            });


                        } else {
                            DeleteHasOrder deleteHasOrder = new DeleteHasOrder();
                            // Turning the switch off removes the broadcast; no location is needed
                            // for this request.
                            ApiController.doDeleteRequest(mainActivity, deleteHasOrder, new ResponseListener() {
                                @Override
                                public void processResponse(String data) {
                                    mainActivity.closeProgressDialog();
                                    // Success
                                    initData();
                                }

                                @Override
                                public void processResponse(int state, String data) {
                                    try {
                                        Gson gson = new Gson();
                                        ErrorResponse errorResponse = gson.fromJson(data, ErrorResponse.class);
                                        String message;
                                        if (errorResponse == null || StringUtility.isEmpty(errorResponse.getMessage())) {
                                            message = "Có lỗi xảy ra. Vui lòng thử lại!";
                                        } else {
                                            message = errorResponse.getMessage();
                                        }
                                        // The delete failed, so the switch goes back on, again
                                        // with the guard cleared so no request follows.
                                        setSwitchView(true, false);
                                        Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();

                                    } catch (Exception e) {
                                        setSwitchView(true, false);
                                        Toast.makeText(mainActivity, "Có lỗi xảy ra!", Toast.LENGTH_SHORT).show();
                                    }
                                    mainActivity.closeProgressDialog();
                                }
                            });
                        }

                    } else {
                        String message = "Chưa xác định được vị trí hiện tại. Chưa thể sử dụng chức năng này. Vui lòng kiểm tra và bật chế độ định vị!";
                        DialogUtility.showDialogAlert(mainActivity, "", message, "Đóng", new DialogListener() {
                            @Override
                            public void after() {
                                // Puts the switch back to where it was before the user tapped it,
                                // without sending a request.
                                setSwitchView(!isChecked, false);
                            }
                        });
                    }

                }
            }
        });


        layoutLoading = (LinearLayout) view.findViewById(R.id.layoutLoading);
        layoutError = (LinearLayout) view.findViewById(R.id.layoutError);
        // The map comes from a MapFragment declared in the layout and held by the activity's
        // fragment manager; onDestroyView removes it again.
        map = ((MapFragment) mainActivity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setMyLocationEnabled(true);
        customInfoWindowAdapter = new CustomInfoWindowAdapter();
        map.setInfoWindowAdapter(customInfoWindowAdapter);
        map.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        // Checks the shop marker first; any marker that does not match it is
                        // looked up among the shippers.
                        if (shopMarker != null && shopMarker.getMarker() != null && commpareMarker(marker, shopMarker.getMarker())) {
                            // Falls back to the user name when the full name is empty, e.g. full
                            // name "" with user name "abc" shows "abc".
                            name = StringUtility.isEmpty(shopMarker.getFullName()) ? shopMarker.getUserName() : shopMarker.getFullName();
                            email = shopMarker.getEmail();
                            phoneNumber = shopMarker.getPhoneNumber();
                            isShop = true;
                            remark = "";
                        } else {
                            // Fills the shared fields that getInfoContents and the info-window
                            // click handler read after this listener returns.
                            for (ShipperMarker shipperMarker : listShipperMarker) {
                                if (commpareMarker(marker, shipperMarker.getMarker())) {
                                    name = StringUtility.isEmpty(shipperMarker.getFullName()) ? shipperMarker.getUserName() : shipperMarker.getFullName();
                                    email = shipperMarker.getEmail();
                                    phoneNumber = shipperMarker.getPhoneNumber();
                                    isShop = false;
                                    isVip = shipperMarker.isVip();
                                    level = shipperMarker.getLevel();
                                    remark = shipperMarker.getRemark();
                                }

                            }
                        }

                        // Returning false keeps the map's default behaviour, so the camera centers
                        // on the marker and the info window opens using the fields just set.
                        return false;
                    }
                });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Contact options are offered only for a shipper with a phone number; the shop's
                // own window does nothing on tap.
                if (!isShop && !StringUtility.isEmpty(phoneNumber)) {
                    // In this dialog the cancel button starts a call and the accept button sends
                    // an SMS.
                    DialogUtility.showDialogPick(mainActivity, "", "Chọn hình thức liên lạc", "Gọi điện", "Gửi SMS", new ConfirmListener() {
                        @Override
                        public void doCancel() {
                            Utils.callPhone(mainActivity, phoneNumber);
                        }

                        @Override
                        public void doAccept() {
                            Utils.sendSMS(mainActivity, "", phoneNumber);
                        }
                    });
                }
            }
        });

        // initData runs only after every listener is in place, so its switch updates and markers
        // already have handlers attached.
        markerPoints = new ArrayList<>();
        initData();

        return view;
    }

    /**
     * Clears or sets the guard before changing the switch; with false, the change event this may
     * fire is swallowed by the listener.
     */
    private void setSwitchView(boolean checked, boolean isCheckRequest) {
        onCheckRequest = isCheckRequest;
        switchView.setChecked(checked);
    }

    /**
     * Drops any pending poll before posting a new one, so repeated calls (every initData success)
     * keep a single polling chain; postAtTime with uptime plus 200 runs the first poll about 200
     * ms later.
     */
    public void startMonitor() {
        isUpdatePosition = true;
        updatePositionHandler.removeCallbacksAndMessages(null);
        updatePositionHandler.postAtTime(updatePositionRunable, SystemClock.uptimeMillis() + 200);
    }

    public void stopMonitor() {
        isUpdatePosition = false;
        // Removes queued runs; a request already in flight may still post one more run, but that
        // run sees the cleared flag and stops.
        updatePositionHandler.removeCallbacksAndMessages(null);
    }

    /**
     * One poll: asks for shipper and shop locations (with stored coordinates when both exist),
     * redraws markers on the UI thread, then schedules itself again.
     */
    Runnable updatePositionRunable = new Runnable() {
        @Override
        public void run() {

            if (isUpdatePosition) {
                GetVipShipperRequest getVipShipperRequest = new GetVipShipperRequest();
                String latitude = ShipSSharePreference.getInstance(mainActivity).getStringValue(ShipSSharePreference.SHIPS_LAST_LAT, "");
                String longitude = ShipSSharePreference.getInstance(mainActivity).getStringValue(ShipSSharePreference.SHIPS_LAST_LNG, "");
                if (latitude.length() != 0 && longitude.length() != 0) {
                    getVipShipperRequest.setParams(latitude, longitude);
                }
                ApiController.doGet(mainActivity, getVipShipperRequest, new ResponseListener() {
                    @Override
                    public void processResponse(String data) {
                        Gson gson = new Gson();
                        GetShipLocationResponse getShipLocationResponse = gson.fromJson(data, GetShipLocationResponse.class);
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every old shipper marker is removed from the map before the list
                                // is rebuilt, so no stale markers remain.
                                if (listShipperMarker != null) {
                                    for (ShipperMarker shipperMarker : listShipperMarker) {
                                        if (shipperMarker.getMarker() != null) {
                                            shipperMarker.getMarker().remove();
                                        }
                                    }

                                    listShipperMarker.clear();
                                }

                                for (ShipperMarker shipperMarker : getShipLocationResponse.getShippers()) {
                                    shipperMarker.setMarker(drawShipperMarker(shipperMarker));
                                    listShipperMarker.add(shipperMarker);
                                }

                                // When the poll carries a shop location, an existing shop keeps
                                // its other details and only its position changes; a shop seen for
                                // the first time is taken as sent.
                                if (getShipLocationResponse.getShop() != null && getShipLocationResponse.getShop().getLocation() != null) {
                                    if (shopMarker != null) {
                                        if (shopMarker.getMarker() != null) {
                                            shopMarker.getMarker().remove();
                                        }
                                        shopMarker.setLocation(getShipLocationResponse.getShop().getLocation());
                                    } else {
                                        shopMarker = getShipLocationResponse.getShop();
                                    }
                                    shopMarker.setMarker(drawShopMarker(shopMarker));
                                } else if (shopMarker != null) {
                                    if (shopMarker.getMarker() != null) {
                                        shopMarker.getMarker().remove();
                                    }
                                    shopMarker.setMarker(drawShopMarker(shopMarker));
                                }
                            }
                        });

                        // The server gives the cycle in seconds: a value of 5 waits 5000 ms, while
                        // 0 falls back to timeUpdate, i.e. 10000 ms.
                        int updateCycle = getShipLocationResponse.getUpdateCycle();
                        updatePositionHandler.postDelayed(updatePositionRunable, updateCycle != 0 ? updateCycle * 1000 : timeUpdate);
                    }

                    @Override
                    public void processResponse(int state, String data) {
                        // A failed poll keeps the loop going at the fallback interval instead of
                        // ending it.
                        updatePositionHandler.postDelayed(updatePositionRunable, timeUpdate);
                    }
                });
            }

        }
    };

    /**
     * Created when the fragment is constructed, so it posts to that thread's Looper and
     * updatePositionRunable runs there.
     */
    public Handler updatePositionHandler = new Handler();

    /**
     * Delegates to Marker.equals; used to match the tapped marker against the shop and shipper
     * markers.
     */
    public boolean commpareMarker(Marker m1, Marker m2) {
        return m1.equals(m2);
    }

    /**
     * Full reload: hides the loading and error layouts, shows a progress dialog, fetches
     * locations, redraws all markers, places the camera and restarts polling; failures show the
     * error layout.
     */
    public void initData() {

        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);

        mainActivity.showProgressDialog("Xin chờ giây lát...");
        final GetVipShipperRequest getVipShipperRequest = new GetVipShipperRequest();
        String latitude = ShipSSharePreference.getInstance(mainActivity).getStringValue(ShipSSharePreference.SHIPS_LAST_LAT, "");
        String longitude = ShipSSharePreference.getInstance(mainActivity).getStringValue(ShipSSharePreference.SHIPS_LAST_LNG, "");
        if (latitude.length() != 0 && longitude.length() != 0) {
            getVipShipperRequest.setParams(latitude, longitude);
        }
        ApiController.doGet(mainActivity, getVipShipperRequest, new ResponseListener() {
            @Override
            public void processResponse(String data) {
                Gson gson = new Gson();
                GetShipLocationResponse getShipLocationResponse = gson.fromJson(data, GetShipLocationResponse.class);

                // Collects every shipper position, used to fit the camera only when there is no
                // shop location.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                if (listShipperMarker != null) {
                    for (ShipperMarker shipperMarker : listShipperMarker) {
                        if (shipperMarker.getMarker() != null) {
                            shipperMarker.getMarker().remove();
                        }
                    }

                    listShipperMarker.clear();
                }


                for (ShipperMarker shipperMarker : getShipLocationResponse.getShippers()) {
                    // Each shipper must carry a location; its point is added to the bounds as its
                    // marker is drawn.
                    LatLng latLng = new LatLng(shipperMarker.getLocation().getLatitude(), shipperMarker.getLocation().getLongitude());
                    shipperMarker.setMarker(drawShipperMarker(shipperMarker));
                    builder.include(latLng);
                    listShipperMarker.add(shipperMarker);

                }

                if (getShipLocationResponse.getShop() != null && getShipLocationResponse.getShop().getLocation() != null) {

                    if (shopMarker != null && shopMarker.getMarker() != null) {
                        shopMarker.getMarker().remove();
                    }
                    // A full load takes the shop as sent, so the switch below follows its current
                    // hasOrders rather than the one of the first load.
                    shopMarker = getShipLocationResponse.getShop();

                    LatLng latLng = new LatLng(getShipLocationResponse.getShop().getLocation().getLatitude(), getShipLocationResponse.getShop().getLocation().getLongitude());
                    builder.include(latLng);
                    shopMarker.setMarker(drawShopMarker(shopMarker));

                    isShopVip = shopMarker.isVip();
                    // The switch mirrors the server's hasOrders state with the guard cleared, so
                    // this sync sends no request.
                    if (shopMarker.isHasOrders()) {
                        setSwitchView(true, false);
                    } else {
                        setSwitchView(false, false);
                    }

                    // If the switch already showed that state, no change event fired and the flag
                    // would stay false; setting it here lets the next user toggle send its
                    // request.
                    if (!onCheckRequest) {
                        onCheckRequest = true;
                    }

                    // With a shop, the camera always centers on it at zoom 13, whatever the
                    // shipper spread.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target( latLng )    // Sets the center of the map to the shop
                            .zoom( 13 )            // Sets the zoom
                            .bearing(90)           // Sets the orientation of the camera to east
                            .tilt(30)              // Sets the tilt of the camera to 30 degrees
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    int zoomMap = 13;
                    LatLng center = null;
                    // No shop location: the switch is left as it is and user toggles go straight
                    // to the request path.
                    onCheckRequest = true;

                    // Two or more shippers fit a bounds box; one shipper is centered at the
                    // default zoom 13; with none, center stays null and the camera does not move.
                    if (listShipperMarker.size() > 1) {
                        LatLngBounds bounds = builder.build();
                        center =  bounds.getCenter();
                        // The height passed in is the screen height minus three and a half 45dp
                        // heights, the space left for the map view.
                        zoomMap = getBoundsZoomLevel(bounds, ConfigUtility.scrWidth, ConfigUtility.scrHeight - ConfigUtility.dpToPixel(45) * 3 - ConfigUtility.dpToPixel(45) / 2);
                    } else if (listShipperMarker.size() == 1) {
                        center = listShipperMarker.get(0).getMarker().getPosition();
                    }

                    if (center != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target( center )    // Sets the center of the map
                                .zoom(zoomMap)     // Sets the zoom
                                .bearing(90)           // Sets the orientation of the camera to east
                                .tilt(30)              // Sets the tilt of the camera to 30 degrees
                                .build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }

                layoutLoading.setVisibility(View.GONE);
                mainActivity.closeProgressDialog();

                // Polling starts only after a successful load; the error path leaves it stopped
                // until the next successful initData.
                startMonitor();
            }

            @Override
            public void processResponse(int state, String data) {
                // The error body is parsed leniently: anything that fails to parse, or lacks a
                // message, falls back to the generic text.
                Gson gson = new Gson();
                ErrorResponse errorResponse = null;
                try {
                    errorResponse = gson.fromJson(data, ErrorResponse.class);
                } catch (RuntimeException e) {
                    // not an error body: the generic message below
                }
                if (errorResponse == null || StringUtility.isEmpty(errorResponse.getMessage())) {
                    showError("Có lỗi xảy ra! Vui lòng thử lại!");
                } else {
                    showError(errorResponse.getMessage());
                }

                mainActivity.closeProgressDialog();
            }
        });


    }

    /**
     * Picks the largest whole zoom at which the bounds fit the given pixel size, computed
     * separately for latitude and longitude and taking the smaller.
     */
    public int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {

        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        // Share of the full projected height covered by the bounds: for south 0° and north 10°,
        // latRad gives 0 and 0.0877, and dividing by π gives about 0.0279.
        double latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI;

        double lngDiff = ne.longitude - sw.longitude;
        // Adds 360 when the box crosses the antimeridian: southwest -170° to northeast 170° would
        // be a 340° span, but here southwest 170° and northeast -170° give -340 + 360 = 20°, a
        // fraction of about 0.0556.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        double latZoom = zoom(mapHeightPx, WORLD_PX_HEIGHT, latFraction);
        double lngZoom = zoom(mapWidthPx, WORLD_PX_WIDTH, lngFraction);

        // Continuing the example with 1500 px of height, 1500 / 256 / 0.0279 ≈ 210 gives log2 ≈
        // 7.7, floored to 7; the longitude zoom of 6 is smaller, so 6 is used.
        int result = Math.min((int) latZoom, (int) lngZoom);

        return Math.min(result, ZOOM_MAX);
    }

    /**
     * Mercator projection: half of ln((1 + sin) / (1 - sin)) is the projected y in radians,
     * clamped to ±π and then halved, so the full world height spans π.
     */
    private double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    private double zoom(int mapPx, int worldPx, double fraction) {
        // 1080 / 256 gives 4.22. With fraction 0.056 that is log2(75.9) ≈ 6.25, floored to 6.
        return Math.floor(Math.log((double) mapPx / worldPx / fraction) / LN2);
    }

    public void showError(String message) {
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        TextView errorAlert = (TextView) layoutError.findViewById(R.id.errorAlert);
        errorAlert.setText(message);
    }

    /**
     * Anchors the icon so the coordinate falls at 75% of its width on its bottom edge; icons come
     * from the shared cache by name.
     */
    public Marker drawMarker(LatLng point, String pathDrawn, int drawnId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.icon(getBitmapDescriptor(pathDrawn, drawnId));
        markerOptions.anchor(0.75f, 1);
        markerOptions.alpha(1f);

        Marker marker = map.addMarker(markerOptions);
        return marker;
    }

    /**
     * Loads an asset on a cache miss; it shares the cache with the resource overload, so one name
     * maps to one icon whichever overload loaded it first.
     */
    private BitmapDescriptor getBitmapDescriptor(String path) {
        BitmapDescriptor bitmapDescriptor = cache.get(path);
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromAsset(path);
            cache.put(path, bitmapDescriptor);
        }

        return bitmapDescriptor;
    }

    /**
     * The name is only the cache key, and the icon itself is loaded from the resource id on the
     * first miss.
     */
    private BitmapDescriptor getBitmapDescriptor(String name, int id) {
        BitmapDescriptor bitmapDescriptor = cache.get(name);
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(id);
            cache.put(name, bitmapDescriptor);
        }

        return bitmapDescriptor;
    }

    public Marker drawShipperMarker(ShipperMarker shipperMarker) {

        LatLng latLng = new LatLng(shipperMarker.getLocation().getLatitude(), shipperMarker.getLocation().getLongitude());
        Marker marker;
        // Any shipper with a non-empty order list gets the has-order icon whether VIP or not;
        // otherwise a VIP gets its level icon for levels 1 to 5 and the plain icon for any other
        // level.
        if (shipperMarker.isVip()) {
            if (shipperMarker.getOrders() != null && shipperMarker.getOrders().size() > 0) {
                marker = drawMarker(latLng, "marker_shipper_has_order.png", R.drawable.marker_shipper_has_order);
            } else {
                switch (shipperMarker.getLevel()) {
                    case 1:
                        marker = drawMarker(latLng, "marker_shipper_vip_level_1.png", R.drawable.marker_shipper_vip_level_1);
                        break;
                    case 2:
                        marker = drawMarker(latLng, "marker_shipper_vip_level_2.png", R.drawable.marker_shipper_vip_level_2);
                        break;
                    case 3:
                        marker = drawMarker(latLng, "marker_shipper_vip_level_3.png", R.drawable.marker_shipper_vip_level_3);
                        break;
                    case 4:
                        marker = drawMarker(latLng, "marker_shipper_vip_level_4.png", R.drawable.marker_shipper_vip_level_4);
                        break;
                    case 5:
                        marker = drawMarker(latLng, "marker_shipper_vip_level_5.png", R.drawable.marker_shipper_vip_level_5);

                        break;
                    default:
                        marker = drawMarker(latLng, "marker_shipper.png", R.drawable.marker_shipper);
                }
            }
        } else {
            if (shipperMarker.getOrders() != null && shipperMarker.getOrders().size() > 0) {
                marker = drawMarker(latLng, "marker_shipper_has_order.png", R.drawable.marker_shipper_has_order);
            } else {
                marker = drawMarker(latLng, "marker_shipper.png", R.drawable.marker_shipper);
            }
        }
        return marker;
    }

    public Marker drawShopMarker(ShopMarker shopMarker) {

        LatLng latLng = new LatLng(shopMarker.getLocation().getLatitude(), shopMarker.getLocation().getLongitude());
        // The shop always uses the VIP shop icon, whether or not the shop is VIP.
        return drawMarker(latLng, "marker_shop_vip.png", R.drawable.marker_shop_vip);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The layout's map goes with this view, so a new view can inflate it again.
        android.app.Fragment mapFragment = mainActivity.getFragmentManager().findFragmentById(R.id.map);
        // Committing a transaction on a destroyed activity's fragment manager throws, so removal
        // is skipped then; executePendingTransactions applies it at once rather than later.
        if (mapFragment != null && !mainActivity.isDestroyed()) {
            mainActivity.getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            mainActivity.getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds info window contents from the fields set by the last marker click, not from the
     * marker passed in.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public CustomInfoWindowAdapter() {
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Email, phone and remark rows are hidden when empty, so the window shrinks to the
            // details available.
            View v = mainActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
            TextView txtName = (TextView) v.findViewById(R.id.txtName);
            TextView txtEmail = (TextView) v.findViewById(R.id.txtEmail);
            TextView txtPhone = (TextView) v.findViewById(R.id.txtPhone);
            TextView txtRemark = (TextView) v.findViewById(R.id.txtRemark);

            LinearLayout layoutPhone = (LinearLayout) v.findViewById(R.id.layoutPhone);
            LinearLayout layoutEmail = (LinearLayout) v.findViewById(R.id.layoutEmail);

            txtName.setText("" + name);

            if (StringUtility.isEmpty(email)) {
                layoutEmail.setVisibility(View.GONE);
            } else {
                layoutEmail.setVisibility(View.VISIBLE);
                txtEmail.setText("" + email);
            }
            if (StringUtility.isEmpty(phoneNumber)) {
                layoutPhone.setVisibility(View.GONE);
            } else {
                layoutPhone.setVisibility(View.VISIBLE);
                txtPhone.setText(phoneNumber);
            }
            if (StringUtility.isEmpty(remark)) {
                txtRemark.setVisibility(View.GONE);
            } else {
                txtRemark.setVisibility(View.VISIBLE);
                txtRemark.setText(remark);
            }
            return v;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }

    /**
     * Label for a shipper's tier: a VIP at level 3 gives "Shipper VIP Lv3", and every non-VIP gets
     * the same fixed label.
     */
    private String genLevel(boolean isVip, int level) {
        if (isVip) {
            return "Shipper VIP Lv" + level;
        } else {
            return "Shipper thường";
        }
    }
}
