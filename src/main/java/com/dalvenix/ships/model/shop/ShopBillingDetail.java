/*
 * Adds an attached ShipperModel to a shop bill. bindData only runs the inherited bindJSONData, so
 * it never sets shipperModel, which must be assigned through its setter.
 */
package com.dalvenix.ships.model.shop;

import com.dalvenix.ships.model.shipper.ShipperModel;

import org.json.JSONObject;

public class ShopBillingDetail extends ShopBilling {
    private ShipperModel shipperModel;

    public ShopBillingDetail() {
        super();
    }

    public ShipperModel getShipperModel() {
        return shipperModel;
    }

    public void setShipperModel(ShipperModel shipperModel) {
        this.shipperModel = shipperModel;
    }

    public void bindData(JSONObject jsonObject) {
        bindJSONData(jsonObject);
    }
}
