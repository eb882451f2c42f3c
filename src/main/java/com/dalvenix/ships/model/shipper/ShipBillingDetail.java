/*
 * Extends the shipping bill with contact and delivery text: owner name, phone number, receiver
 * info, delivery time and a note. It is either built around an existing ShipBilling, copying its
 * core fields through the parent copy constructor, or filled from JSON by its own bindJSONData.
 * That parser replaces the parent's rather than extending it, and also reads coordinates for both
 * places.
 */
package com.dalvenix.ships.model.shipper;

import com.google.android.gms.maps.model.LatLng;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.utils.ParserUtility;

import org.json.JSONObject;

public class ShipBillingDetail extends ShipBilling {
    private String phoneNumber;
    private String ownerName;
    private String receiveInfo;
    private String timeShip;
    private String note;

    public ShipBillingDetail() {

    }

    /**
     * The parameter order differs from field order: ownerInfo lands in ownerName, and receiveInfo
     * comes last, after note. super(shipBillingObj) runs first, so the parent fields are copied
     * before the text fields are set.
     */
    public ShipBillingDetail(String phoneNumber, String ownerInfo, String timeShip, String note, String receiveInfo, ShipBilling shipBillingObj) {
        super(shipBillingObj);
        this.phoneNumber = phoneNumber;
        this.ownerName = ownerInfo;
        this.receiveInfo = receiveInfo;
        this.timeShip = timeShip;
        this.note = note;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTimeShip() {
        return timeShip;
    }

    public void setTimeShip(String timeShip) {
        this.timeShip = timeShip;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getReceiveInfo() {
        return receiveInfo;
    }

    public void setReceiveInfo(String receiveInfo) {
        this.receiveInfo = receiveInfo;
    }

    @Override
    public void bindJSONData(JSONObject jsonObj) {
        fromPlace = new ShipPlace();
        fromPlace.setPlaceName(ParserUtility.getStringValue(jsonObj, "fromAddress"));
        fromPlace.setDistrictName(ParserUtility.getStringValue(jsonObj, "fromDistrict"));
        fromPlace.setCityName(ParserUtility.getStringValue(jsonObj, "fromProvince"));
        // Builds a LatLng from the fromLatitude and fromLongitude doubles; this is the step the
        // parent parser lacks.
        fromPlace.setPlaceCoordinate(new LatLng(ParserUtility.getDoubleValue(jsonObj, "fromLatitude"),
                ParserUtility.getDoubleValue(jsonObj, "fromLongitude")));

        toPlace = new ShipPlace();
        toPlace.setPlaceName(ParserUtility.getStringValue(jsonObj, "toAddress"));
        toPlace.setDistrictName(ParserUtility.getStringValue(jsonObj, "toDistrict"));
        toPlace.setCityName(ParserUtility.getStringValue(jsonObj, "toProvince"));
        toPlace.setPlaceCoordinate(new LatLng(ParserUtility.getDoubleValue(jsonObj, "toLatitude"),
                ParserUtility.getDoubleValue(jsonObj, "toLongitude")));

        setShipFee(ParserUtility.getIntValue(jsonObj, "shippingCost"));
        setPrepaidFee(ParserUtility.getIntValue(jsonObj, "prepaid"));
        setAmount(ParserUtility.getIntValue(jsonObj, "amount"));

        // The text fields come from keys with other names: creator fills ownerName, receiver fills
        // receiveInfo, deliveryTime fills timeShip and remark fills note.
        setOwnerName(ParserUtility.getStringValue(jsonObj, "creator"));
        setPhoneNumber(ParserUtility.getStringValue(jsonObj, "phoneNumber"));
        setReceiveInfo(ParserUtility.getStringValue(jsonObj, "receiver"));
        setTimeShip(ParserUtility.getStringValue(jsonObj, "deliveryTime"));
        setNote(ParserUtility.getStringValue(jsonObj, "remark"));

        // As in the parent, id is read last, and distance is not read by either parser.
        this.id = ParserUtility.getIntValue(jsonObj, "id");
    }
}
