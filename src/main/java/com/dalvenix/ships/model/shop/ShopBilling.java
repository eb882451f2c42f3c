/*
 * Models a bill from the shop side: from and to places, ship, prepaid and total fees, receiver
 * details, a note and a distance held as a double. Most members are plain getter and setter pairs.
 * bindJSONData is the one path that fills it from JSON, replacing both places and setting fees,
 * id, distance and receiver name. Unlike ShipBilling, its fields are private, so ShopBillingDetail
 * reaches them only through the accessors and the inherited parser.
 */
package com.dalvenix.ships.model.shop;

import com.google.android.gms.maps.model.LatLng;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.utils.ParserUtility;

import org.json.JSONObject;

public class ShopBilling {
    private int id;
    private ShipPlace fromPlace;
    private ShipPlace toPlace;
    private int shipFee;
    private int prepaidFee;
    private int amountFee;
    private String receiverName;
    private String receviePhoneNumber;
    private String timeReceive;
    private String note;
    private double distance;
    private String deliveryTime;

    public ShopBilling() {

    }

    /**
     * Keeps the given place references; id, amountFee, distance and the text fields stay at
     * defaults, and productFee is stored as prepaidFee.
     */
    public ShopBilling(ShipPlace from, ShipPlace to, int shipFee, int productFee) {
        this.fromPlace = from;
        this.toPlace = to;
        this.shipFee = shipFee;
        this.prepaidFee = productFee;
    }

    public ShipPlace getFromPlace() {
        return fromPlace;
    }

    public void setFromPlace(ShipPlace fromPlace) {
        this.fromPlace = fromPlace;
    }

    public ShipPlace getToPlace() {
        return toPlace;
    }

    public void setToPlace(ShipPlace toPlace) {
        this.toPlace = toPlace;
    }

    public int getShipFee() {
        return shipFee;
    }

    public void setShipFee(int shipFee) {
        this.shipFee = shipFee;
    }

    public int getPrepaidFee() {
        return prepaidFee;
    }

    public void setPrepaidFee(int productFee) {
        this.prepaidFee = productFee;
    }

    public int getAmountFee() {
        return amountFee;
    }

    /**
     * The parameter is named totalFee but is stored as amountFee, which bindJSONData fills from
     * the amount key.
     */
    public void setAmountFee(int totalFee) {
        this.amountFee = totalFee;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceviePhoneNumber() {
        return receviePhoneNumber;
    }

    public void setReceviePhoneNumber(String receviePhoneNumber) {
        this.receviePhoneNumber = receviePhoneNumber;
    }

    public String getTimeReceive() {
        return timeReceive;
    }

    public void setTimeReceive(String timeReceive) {
        this.timeReceive = timeReceive;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Each place gets name, district, city and a LatLng built from its latitude and longitude
     * keys, e.g. fromLatitude and fromLongitude for the from place. Both ShipPlace objects are
     * new, so references handed out earlier by getFromPlace or getToPlace no longer reflect this
     * bill.
     */
    public void bindJSONData(JSONObject jsonObj) {
        fromPlace = new ShipPlace();
        fromPlace.setPlaceName(ParserUtility.getStringValue(jsonObj, "fromAddress"));
        fromPlace.setDistrictName(ParserUtility.getStringValue(jsonObj, "fromDistrict"));
        fromPlace.setCityName(ParserUtility.getStringValue(jsonObj, "fromProvince"));
        fromPlace.setPlaceCoordinate(new LatLng(ParserUtility.getDoubleValue(jsonObj, "fromLatitude"),
                ParserUtility.getDoubleValue(jsonObj, "fromLongitude")));
        toPlace = new ShipPlace();
        toPlace.setPlaceName(ParserUtility.getStringValue(jsonObj, "toAddress"));
        toPlace.setDistrictName(ParserUtility.getStringValue(jsonObj, "toDistrict"));
        toPlace.setCityName(ParserUtility.getStringValue(jsonObj, "toProvince"));
        toPlace.setPlaceCoordinate(new LatLng(ParserUtility.getDoubleValue(jsonObj, "toLatitude"),
                ParserUtility.getDoubleValue(jsonObj, "toLongitude")));
        // shippingCost, prepaid and amount map to shipFee, prepaidFee and amountFee.
        this.shipFee = ParserUtility.getIntValue(jsonObj, "shippingCost");
        this.prepaidFee = ParserUtility.getIntValue(jsonObj, "prepaid");
        this.amountFee = ParserUtility.getIntValue(jsonObj, "amount");
        this.id = ParserUtility.getIntValue(jsonObj, "id");
        // distance is read as a double here, where ShipBilling holds a float and its parser does
        // not read distance at all.
        this.distance = ParserUtility.getDoubleValue(jsonObj, "distance");
        // receiverName is the only receiver field read; receviePhoneNumber, timeReceive and note
        // keep their prior values.
        this.receiverName = ParserUtility.getStringValue(jsonObj, "receiverName");
    }
}
