/*
 * Builds the form parameters and endpoint URLs the app sends to its delivery API and to a Places
 * nearby search. Static methods either fill a fresh RequestParams with string fields taken from
 * their arguments or from a ShopBilling order, or join ids, paging values and search text onto a
 * fixed host path. No state is shared between calls, so they can be called in any order. Search
 * and place-type text passes through encode, which turns null into an empty value, and the methods
 * that use it declare UnsupportedEncodingException.
 */
package com.dalvenix.ships.api;

import com.dalvenix.ships.api.http.RequestParams;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.utils.StringUtility;

import java.io.UnsupportedEncodingException;

/**
 * Declared final and has only static members, so it holds no state.
 */
public final class ParameterFactory {

    /**
     * Copies a ShopBilling into route, fee, receiver and delivery fields. The order, both its
     * places and both coordinates must be non-null, or a NullPointerException is thrown. Most
     * values become text by concatenation with "", so a null object value becomes the text "null",
     * while the first three name fields are passed exactly as the getters return them.
     */
    public static RequestParams createCreateOrderParams(ShopBilling order) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("fromAddress",order.getFromPlace().getPlaceName());
        requestParams.put("toAddress",order.getToPlace().getPlaceName());
        // Concatenating a number gives its decimal text, e.g. district id 12 becomes "12".
        requestParams.put("fromDistrictId", ""+order.getFromPlace().getDistrictId());
        requestParams.put("fromDistrict",order.getFromPlace().getDistrictName());
        // Coordinates use Java's double-to-string form, e.g. latitude 10.7769 becomes "10.7769".
        requestParams.put("fromLatitude", ""+order.getFromPlace().getPlaceCoordinate().latitude);
        requestParams.put("fromLongitude", ""+order.getFromPlace().getPlaceCoordinate().longitude);
        requestParams.put("toDistrictId", ""+order.getToPlace().getDistrictId());
        requestParams.put("toDistrict", ""+order.getToPlace().getDistrictName());
        requestParams.put("toLatitude", ""+order.getToPlace().getPlaceCoordinate().latitude);
        requestParams.put("toLongitude", "" + order.getToPlace().getPlaceCoordinate().longitude);

        requestParams.put("shippingCost", "" + order.getShipFee());
        requestParams.put("prepaid", "" + order.getPrepaidFee());
        requestParams.put("amount", "" + order.getAmountFee());

        requestParams.put("deliveryTime", "" + order.getTimeReceive());
        requestParams.put("receiver", "" + order.getReceiverName());
        requestParams.put("phoneNumber", "" + order.getReceviePhoneNumber());
        requestParams.put("remark", "" + order.getNote());

        // Province ids and names come from each place's city id and city name.
        requestParams.put("fromProvinceId", "" + order.getFromPlace().getCityId());
        requestParams.put("toProvinceId", "" + order.getToPlace().getCityId());
        requestParams.put("fromProvince", "" + order.getFromPlace().getCityName());
        requestParams.put("toProvince", "" + order.getToPlace().getCityName());
        requestParams.put("distance", "" + order.getDistance());
        return requestParams;
    }
    /**
     * Values pass straight through under their own keys, and confirmPassword is sent as given,
     * with no comparison to password here.
     */
    public static RequestParams createRegisterParams(String username,
                                                     String password, String confirmPassword, String email,
                                                     String phonenumber, String fullName) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", username);
        requestParams.put("password", password);
        requestParams.put("confirmPassword", confirmPassword);
        requestParams.put("email", email);
        requestParams.put("phonenumber", phonenumber);
        requestParams.put("fullName", fullName);
        return requestParams;
    }

    /**
     * deviceType is always the literal "1", whatever the arguments.
     */
    public static RequestParams createSubcribtionParams(String deviceId, String deviceToken) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("deviceId", deviceId);
        requestParams.put("deviceType","1");
        requestParams.put("deviceToken", deviceToken);
        return requestParams;
    }

    /**
     * These keys differ in case from the registration keys ("fullname" and "phoneNumber" here
     * against "fullName" and "phonenumber"), so each endpoint's keys must be kept as written.
     */
    public static RequestParams createUpdateProfileParams(String fullname, String mail,
                                                          String phoneNumber ,String password) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("fullname", fullname);
        requestParams.put("email", mail);
        requestParams.put("phoneNumber",phoneNumber);
        requestParams.put("password", password);

        return requestParams;
    }

    /**
     * Arguments map in order to currentPassword, newPassword and confirmNewPassword.
     */
    public static RequestParams createChangePasswordParams(String password, String newPassword,
                                                           String comfirmPassword) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("currentPassword", password);
        requestParams.put("newPassword", newPassword);
        requestParams.put("confirmNewPassword", comfirmPassword);
        return requestParams;
    }

    public static RequestParams createForgotPasswordParams(String email) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", email);
        return requestParams;
    }

    /**
     * The shipper name is sent under the key "shipper".
     */
    public static RequestParams createAddFavoriteParams(String shipperName) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("shipper", shipperName);
        return requestParams;
    }

    /**
     * The favorite id is the last path segment, e.g. id 7 gives ".../api/favorites/7".
     */
    public static String createRemoveFovoriteUrl(int favoriteId) {
        return "http://api.delivery.example/api/favorites/" + favoriteId;
    }

    public static String createShipGetBillingDetailUrl(int billId) {
        return "http://api.delivery.example/api/orders/" + billId;
    }

    /**
     * Like and dislike share the order path and differ only in the final segment.
     */
    public static String createShopLikeUrl(int billId) {
        return "http://api.delivery.example/api/shop/orders/" + billId + "/like";
    }

    public static String createShopDisLikeUrl(int billId) {
        return "http://api.delivery.example/api/shop/orders/" + billId + "/dislike";
    }

    /**
     * Page and size are not range-checked. For example, page 0, size 20 and a null search give
     * ".../shop/orders/pending?page=0&size=20&search=".
     */
    public static String createGetListShopOrder(int page, int size, String keySearch)
            throws UnsupportedEncodingException {
        return "http://api.delivery.example/api/shop/orders/pending?page=" + page +"&size=" + size
                + "&search=" + encode(keySearch);
    }

    public static String createGetListShipOrder(int page, int size, String keySearch)
            throws UnsupportedEncodingException {
        return "http://api.delivery.example/api/shop/orders?page=" + page +"&size=" + size
                + "&search=" + encode(keySearch);
    }

    /**
     * Same path as createGetListShipOrder, with pending=true appended after the search term.
     */
    public static String createGetListShipPendingOrder(int page, int size, String keySearch)
            throws UnsupportedEncodingException {
        return "http://api.delivery.example/api/shop/orders?&page=" + page +"&size=" + size
                + "&search=" + encode(keySearch) + "&pending=true";
    }

    // status 1: processing
    public static String createGetListStateOrderProcess(int page, int size, String keySearch)
            throws UnsupportedEncodingException {
        // The finished and cancelled variants below share this path and query layout, and only the
        // status value differs.
        return "http://api.delivery.example/api/orders?status=1&page=" + page +"&size=" + size
                + "&search=" + encode(keySearch);
    }

    // status 2: finished
    public static String createGetListStateOrderFinish(int page, int size, String keySearch)
            throws UnsupportedEncodingException {
        return "http://api.delivery.example/api/orders?status=2&page=" + page +"&size=" + size
                + "&search=" + encode(keySearch);
    }

    // status -1: cancelled
    public static String createGetListStateOrderCancel(int page, int size, String keySearch)
            throws UnsupportedEncodingException {
        return "http://api.delivery.example/api/orders?status=-1&page=" + page +"&size=" + size
                + "&search=" + encode(keySearch);
    }

    /**
     * Enrolling uses the non-shop orders path, while cancel and finish below use the shop orders
     * path.
     */
    public static String createShipAcceptBillingUrl(int billId) {
        return "http://api.delivery.example/api/orders/" + billId + "/enroll";
    }

    public static String createShipCancelBillingUrl(int billId) {
        return "http://api.delivery.example/api/shop/orders/" + billId + "/cancel";
    }

    public static String createShipFinishBillingUrl(int billId) {
        return "http://api.delivery.example/api/shop/orders/" + billId + "/finish";
    }

    /**
     * The order id comes before the shipper id, e.g. (5, 9) gives ".../shop/orders/5/approve/9".
     */
    public static String createShopAcceptShipperUrl(int billId, int shipperId) {
        return "http://api.delivery.example/api/shop/orders/" + billId +"/approve/" + shipperId;
    }

    /**
     * Produces exactly the same URL as createShopAcceptShipperUrl for the same arguments.
     */
    public static String createShopBillingWithShipperUrl(int billId, int shipperId){
        return "http://api.delivery.example/api/shop/orders/" + billId +"/approve/" + shipperId;
    }

    public static String createBillingDetaiReviewlUrl(int billId){
        return "http://api.delivery.example/api/shop/orders/" + billId;
    }

    /**
     * Enrollments for one order are listed under the order's path.
     */
    public static String createGetListShipperByOrderIdlUrl (int billId){
        return "http://api.delivery.example/api/shop/orders/" + billId + "/enrollments";
    }

    /**
     * Inbox and note URLs are the same notifications query for equal page and size.
     */
    public static  String createShipGetInboxUrl(int page, int size){
        return "http://api.delivery.example/api/notifications?page=" + page + "&size=" + size;
    }

    public static  String createShipGetNoteUrl(int page, int size){
        return "http://api.delivery.example/api/notifications?page=" + page + "&size=" + size;
    }

    /**
     * Favorites are paged with the same page and size query layout as notifications.
     */
    public static  String createGetFavoriteUrl(int page, int size){
        return "http://api.delivery.example/api/favorites?page=" + page + "&size=" + size;
    }

    /**
     * The int argument is sent as decimal text under the key "enrollmentId".
     */
    public static RequestParams createShopAcceptShipperParams(int shipperId) {
        final RequestParams requestParams = new RequestParams();
        requestParams.put("enrollmentId", ""+ shipperId);
        return requestParams;
    }

    /**
     * Only the type is encoded. Radius and coordinates are concatenated raw, with location written
     * as "lat,lng", e.g. radius 500 at 10.5, 106.7 gives "radius=500&location=10.5,106.7".
     */
    public static String createGetPlacesUrl (String type, int range, double lattitude, double longtitude)
            throws UnsupportedEncodingException {
        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?types="
                + encode(type) + "&sensor=true&radius=" + range
                + "&location=" + lattitude + "," + longtitude
                + "&key=YOUR_PLACES_API_KEY";
        return url;
    }

    /**
     * Shared by every URL builder that takes free text, so null handling lives in one place.
     */
    public static String encode(String val) throws UnsupportedEncodingException {
        // A null value yields "", so the query ends with an empty value such as "&search=".
        // Non-null text goes to StringUtility.encode, and its UnsupportedEncodingException
        // propagates to the caller.
        if (val != null) {
            return StringUtility.encode(val);
        } else {
            return "";
        }
    }

}
