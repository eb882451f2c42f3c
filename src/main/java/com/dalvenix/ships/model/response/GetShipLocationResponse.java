/*
 * Holds one shop marker, a list of shipper markers and an integer update cycle as plain getters
 * and setters. setShippers stores the given list itself, so later changes through the caller's
 * reference show up in getShippers.
 */
package com.dalvenix.ships.model.response;

import com.dalvenix.ships.model.ShipperMarker;
import com.dalvenix.ships.model.ShopMarker;

import java.util.ArrayList;

public class GetShipLocationResponse {
    private ShopMarker shop;
    private ArrayList<ShipperMarker> shippers;
    private int updateCycle;

    public ShopMarker getShop() {
        return shop;
    }

    public void setShop(ShopMarker shop) {
        this.shop = shop;
    }

    public ArrayList<ShipperMarker> getShippers() {
        return shippers;
    }

    public void setShippers(ArrayList<ShipperMarker> shippers) {
        this.shippers = shippers;
    }

    public int getUpdateCycle() {
        return updateCycle;
    }

    public void setUpdateCycle(int updateCycle) {
        this.updateCycle = updateCycle;
    }
}
