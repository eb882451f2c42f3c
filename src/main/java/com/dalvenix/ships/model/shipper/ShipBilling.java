/*
 * Models a shipping bill with an id, a float trip distance, ship, prepaid and amount fees as ints,
 * and a from and to ShipPlace. Instances come from one of three constructors or from bindJSONData,
 * which rebuilds both places from flat JSON keys and overwrites the fees and id. The fields are
 * protected so ShipBillingDetail can fill them in its own parser.
 */
package com.dalvenix.ships.model.shipper;

import com.google.android.gms.maps.model.LatLng;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.utils.ParserUtility;

import org.json.JSONObject;

public class ShipBilling {
    protected int id;
    protected float distance;
    protected int shipFee;
    protected int prepaidFee;
    /**
     * No constructor assigns amount, so it stays 0 until setAmount or bindJSONData sets it.
     */
    protected int amount;
    protected ShipPlace fromPlace;
    protected ShipPlace toPlace;

    public ShipBilling() {

    }

    /**
     * Builds both ShipPlace objects from name, address and coordinate parts; the argument order
     * mixes the two places, with latLngTo coming right after latLngFrom and before placeNameTo.
     * productFee is stored as prepaidFee.
     */
    public ShipBilling(int id, String placeNameFrom, String addressFrom, LatLng latLngFrom, LatLng latLngTo,
                       String placeNameTo, String addressTo, float distance, int shipFee, int productFee) {
        this.id = id;
        this.fromPlace = new ShipPlace(placeNameFrom, addressFrom, latLngFrom);
        this.toPlace = new ShipPlace(placeNameTo, addressTo, latLngTo);
        this.distance = distance;
        this.shipFee = shipFee;
        this.prepaidFee = productFee;
    }

    /**
     * Keeps the given place references, so later edits to those ShipPlace objects show through
     * this bill.
     */
    public ShipBilling(int id, float distance, int shipFee, int productFee, ShipPlace fromPlace, ShipPlace toPlace) {
        this.id = id;
        this.distance = distance;
        this.shipFee = shipFee;
        this.prepaidFee = productFee;
        this.fromPlace = fromPlace;
        this.toPlace = toPlace;
    }

    /**
     * Copy constructor used by ShipBillingDetail; it reads the source through its getters and
     * builds new ShipPlace objects from the source's places, so the copy does not share the
     * source's place references.
     */
    public ShipBilling(ShipBilling shipObj) {
        this.id = shipObj.getId();
        this.distance = shipObj.getDistance();
        this.shipFee = shipObj.getShipFee();
        this.prepaidFee = shipObj.getPrepaidFee();
        this.fromPlace = new ShipPlace(shipObj.getFromPlace());
        this.toPlace = new ShipPlace(shipObj.getToPlace());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Replaces both places with fresh ShipPlace objects filled from flat keys; for example
     * fromAddress, fromDistrict and fromProvince become the from place's name, district and city.
     * Coordinates are not set here, and distance keeps its previous value.
     */
    public void bindJSONData(JSONObject jsonObj) {
        fromPlace = new ShipPlace();
        fromPlace.setPlaceName(ParserUtility.getStringValue(jsonObj, "fromAddress"));
        fromPlace.setDistrictName(ParserUtility.getStringValue(jsonObj, "fromDistrict"));
        fromPlace.setCityName(ParserUtility.getStringValue(jsonObj, "fromProvince"));
        toPlace = new ShipPlace();
        toPlace.setPlaceName(ParserUtility.getStringValue(jsonObj, "toAddress"));
        toPlace.setDistrictName(ParserUtility.getStringValue(jsonObj, "toDistrict"));
        toPlace.setCityName(ParserUtility.getStringValue(jsonObj, "toProvince"));
        // JSON key names differ from field names: shippingCost fills shipFee and prepaid fills
        // prepaidFee.
        setShipFee(ParserUtility.getIntValue(jsonObj, "shippingCost"));
        setPrepaidFee(ParserUtility.getIntValue(jsonObj, "prepaid"));
        setAmount(ParserUtility.getIntValue(jsonObj, "amount"));
        this.id = ParserUtility.getIntValue(jsonObj, "id");
    }


}
