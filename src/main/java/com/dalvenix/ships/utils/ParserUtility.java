/*
 * Turns JSON text from the server into the app's model objects and lists. The five get*Value
 * helpers read one field and fall back to a default instead of throwing. The list builders use
 * those helpers to pull out nested fields as text, then parse that text again with new JSONArray
 * or new JSONObject. Each builder parses an array string, casts every element to JSONObject, binds
 * it to a new model through the model's own bind method, and collects the results in array order.
 * A malformed string, or an element that is not an object, aborts the whole call with an exception
 * instead of skipping that element.
 */
package com.dalvenix.ships.utils;

import android.util.Pair;

import com.dalvenix.ships.model.GrapthModel;
import com.dalvenix.ships.model.IncomeModel;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.model.shipper.ShipBilling;
import com.dalvenix.ships.model.shipper.ShipInbox;
import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.model.shop.ShopBillingDetail;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParserUtility {

    /**
     * Returns null when the field is absent or JSON null, since isNull is true for both. Otherwise
     * it returns the field's string form, and "" only if getString throws. Callers that parse the
     * result again must expect null.
     */
    public static String getStringValue(JSONObject jsonObject, String field) {
        String result = "";
        try {
            result = jsonObject.isNull(field) ? null : jsonObject.getString(field);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * An absent or JSON-null field gives 0, and so does a value getLong cannot convert, because
     * the exception is swallowed. The int, double and boolean readers below work the same way,
     * with defaults of 0, 0 and false.
     */
    public static long getLongValue(JSONObject jsonObject, String field) {
        long result = 0;
        try {
            result = jsonObject.isNull(field) ? 0 : jsonObject.getLong(field);
        } catch (JSONException e) {
        }
        return result;
    }

    public static int getIntValue(JSONObject jsonObject, String field) {
        int result = 0;
        try {
            result = jsonObject.isNull(field) ? 0 : jsonObject.getInt(field);
        } catch (JSONException e) {
        }
        return result;
    }



    public static double getDoubleValue(JSONObject jsonObject, String field) {
        double result = 0;
        try {
            result = jsonObject.isNull(field) ? 0 : jsonObject.getDouble(field);
        } catch (JSONException e) {
        }
        return result;
    }

    public static boolean getBooleanValue(JSONObject jsonObject, String field) {
        boolean result = false;
        try {
            result = jsonObject.isNull(field) ? false : jsonObject.getBoolean(field);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Reads the whole response entity as UTF-8 text. A null response gives null, and so does a
     * parse or I/O failure, which is logged through the stack trace; callers cannot tell these
     * cases apart.
     */
    public static String parseResponse(HttpResponse respone) {
        String result = null;
        if (respone != null) {
            try {
                result = EntityUtils.toString(respone.getEntity(), "UTF-8");
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns its argument unchanged; the declared exceptions are never thrown here.
     */
    public static String parseLoginResult(String response) throws ParseException, IOException {
        return response;
    }


    /**
     * Parses an array of shop billings and pairs each one with the shippers enrolled on it. The
     * "enrollments" field is read back as a string and parsed as its own array. When that array is
     * empty, a ShipperModel built with 2 is added, so the list in each pair is never empty and
     * callers get one placeholder instead of none.
     */
    public static ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> getListShopBillingFromJSON(String jsonObject) throws JSONException, NullPointerException {
        ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> listShopBlling = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonObject);
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonobject = (JSONObject) jsonArray.get(i);
            ShopBilling shopBilling = new ShopBilling();
            shopBilling.bindJSONData(jsonobject);

            String enrollmentsData = ParserUtility.getStringValue(jsonobject, "enrollments");

            JSONArray jsonArrayEnroll = new JSONArray(enrollmentsData);

            ArrayList<ShipperModel> listEnroll = new ArrayList<>();
            int s = jsonArrayEnroll.length();
            for (int j = 0; j < s; j++) {
                JSONObject jsonObject2 = (JSONObject) jsonArrayEnroll.get(j);
                ShipperModel shipperModel = new ShipperModel();
                shipperModel.bindJSONData(jsonObject2);
                listEnroll.add(shipperModel);
            }
            if (listEnroll.isEmpty()) {
                listEnroll.add(new ShipperModel(2));
            }
            listShopBlling.add(new Pair<>(shopBilling, listEnroll));
        }
        return listShopBlling;
    }

    /**
     * Binds each element in the same way as above but adds no placeholder, so an empty array gives
     * an empty list.
     */
    public static ArrayList<ShipperModel> getListShipperByOrderId(String enro) throws JSONException {
        ArrayList<ShipperModel> listShipper = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(enro);
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            ShipperModel shipperModel = new ShipperModel();
            shipperModel.bindJSONData(jsonObject);
            listShipper.add(shipperModel);
        }
        return listShipper;
    }

    /**
     * Binds each array element to a ShipBilling; no nested fields are read.
     */
    public static ArrayList<ShipBilling> getListShipBillingFromJson(String jsonString) throws JSONException {
        ArrayList<ShipBilling> listShipBilling = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            ShipBilling shipBilling = new ShipBilling();
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            shipBilling.bindJSONData(jsonObject);
            listShipBilling.add(shipBilling);
        }
        return listShipBilling;
    }

    /**
     * Each detail also carries its shipper. The "enrollment" field holds one object, not an array;
     * it is parsed and attached through setShipperModel after the detail's own fields are bound.
     */
    public static ArrayList<ShopBillingDetail> getListShopBillingDetailFromJson(String jsonString) throws JSONException {
        ArrayList<ShopBillingDetail> listShipBilling = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            ShopBillingDetail shopBillingDetail = new ShopBillingDetail();
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            shopBillingDetail.bindJSONData(jsonObject);

            String erollment = ParserUtility.getStringValue(jsonObject, "enrollment");
            JSONObject jsonObject2 = new JSONObject(erollment);
            ShipperModel shipperModel = new ShipperModel();
            shipperModel.bindJSONData(jsonObject2);
            shopBillingDetail.setShipperModel(shipperModel);
            listShipBilling.add(shopBillingDetail);
        }
        return listShipBilling;
    }

    /**
     * Single-object form of the loop above, with the same binding of the detail and its
     * "enrollment" shipper.
     */
    public static ShopBillingDetail getShopBillingDetailFromJson(String jsonString) throws JSONException {
        ShopBillingDetail shopBillingDetail = new ShopBillingDetail();
        JSONObject jsonObject = new JSONObject(jsonString);
        shopBillingDetail.bindJSONData(jsonObject);
        String erollment = ParserUtility.getStringValue(jsonObject, "enrollment");
        JSONObject jsonObject2 = new JSONObject(erollment);
        ShipperModel shipperModel = new ShipperModel();
        shipperModel.bindJSONData(jsonObject2);
        shopBillingDetail.setShipperModel(shipperModel);
        return shopBillingDetail;
    }

    /**
     * Builds pairs of a city and its districts. The city ShipPlace is bound from the element, then
     * gets its city id and name from "id" and "name". Each entry of the "districts" array becomes
     * a separate ShipPlace with only the district id and name set, so district objects carry no
     * city fields.
     */
    public static ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> getListProvinceFromJson(String json) throws JSONException {
        ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            ShipPlace shipPlace = new ShipPlace();
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            shipPlace.bindJSONData(jsonObject);
            shipPlace.setCityId(ParserUtility.getIntValue(jsonObject, "id"));
            shipPlace.setCityName(ParserUtility.getStringValue(jsonObject, "name"));
            String districts = ParserUtility.getStringValue(jsonObject, "districts");
            ArrayList<ShipPlace> listDistrict = new ArrayList<>();

            JSONArray jsonArray1 = new JSONArray(districts);
            int size2 = jsonArray1.length();
            for (int j = 0; j < size2; j++) {
                ShipPlace shipPlace1 = new ShipPlace();
                JSONObject jsonObject1 = (JSONObject) jsonArray1.get(j);
                shipPlace1.setDistrictId(ParserUtility.getIntValue(jsonObject1, "id"));
                shipPlace1.setDistrictName(ParserUtility.getStringValue(jsonObject1, "name"));
                listDistrict.add(shipPlace1);
            }
            Pair<ShipPlace, ArrayList<ShipPlace>> pair = new Pair<>(shipPlace, listDistrict);
            list.add(pair);
        }
        return list;
    }

    /**
     * Builds inbox entries from id, message, alertMessage, the nested "data" object (passed to
     * bindDataFromJson) and modifiedTime, which is converted to epoch seconds.
     */
    public static ArrayList<ShipInbox> getListShipInboxFromJson(String jsonString) throws JSONException {
        ArrayList<ShipInbox> listShipBilling = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            ShipInbox shipInbox = new ShipInbox();
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            shipInbox.setId(ParserUtility.getIntValue(jsonObject, "id"));
            shipInbox.setMessage(ParserUtility.getStringValue(jsonObject, "message"));
            shipInbox.setAlertMessage(ParserUtility.getStringValue(jsonObject, "alertMessage"));

            String data = ParserUtility.getStringValue(jsonObject, "data");
            JSONObject jsonObject1 = new JSONObject(data);
            shipInbox.bindDataFromJson(jsonObject1);

            String modifiedTime = ParserUtility.getStringValue(jsonObject, "modifiedTime");
            // Turns "yyyy-MM-ddTHH:mm:ss+offset" into "yyyy-MM-dd HH:mm:ss", read in the zone of
            // the offset (the device's default zone without one). A missing modifiedTime makes
            // split fail.
            String[] arrZone = modifiedTime.split("\\+");
            String[] arrTime = arrZone[0].split("T");
            String time = "";
            if (arrTime.length > 1) {
                time += "" + arrTime[0] + " " + arrTime[1];
            } else {
                time += "" + arrTime[0];
            }
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // An offset text of "07:00" gives the zone id "GMT+07:00", so the clock time is read
            // as being in that offset.
            if (arrZone.length > 1) {
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+" + arrZone[1]));
            }
            Date date = null;
            // The time is stored in seconds, not milliseconds. If parsing throws, the stack trace
            // is logged, setTimeInbox is skipped, and the entry is still added with its time never
            // set.
            try {
                date = formatter.parse(time);
                shipInbox.setTimeInbox(date != null ? date.getTime() / 1000 : System.currentTimeMillis() / 1000);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

            listShipBilling.add(shipInbox);
        }
        return listShipBilling;
    }

    /**
     * Unlike the other parsers, this is an instance method. It sets no inbox time, so modifiedTime
     * is ignored here.
     */
    public ShipInbox getShipInboxFromJson(String jsonString) throws JSONException {
        ShipInbox shipInbox = new ShipInbox();
        JSONObject jsonObject = new JSONObject(jsonString);
        shipInbox.setId(ParserUtility.getIntValue(jsonObject, "id"));
        shipInbox.setMessage(ParserUtility.getStringValue(jsonObject, "message"));
        shipInbox.setAlertMessage(ParserUtility.getStringValue(jsonObject, "alertMessage"));

        String data = ParserUtility.getStringValue(jsonObject, "data");
        JSONObject jsonObject1 = new JSONObject(data);
        shipInbox.bindDataFromJson(jsonObject1);
        return shipInbox;
    }

    /**
     * Returns null for null or empty input and for any JSON error, never a half-filled model. The
     * model's own income list drives the lookup: each IncomeModel reads the key equal to its month
     * number as text, so month 3 reads "3" from the "months" object, and a month with no key gets
     * 0. calculateListGrapth runs only after every month's money is set.
     */
    public static GrapthModel getGrapthModelFromJson(String jsonString)  {
        GrapthModel grapthModel = null;
        if (jsonString == null || jsonString.length() == 0)
            return grapthModel;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            grapthModel = new GrapthModel();
            grapthModel.setTotal(ParserUtility.getIntValue(jsonObject, "total"));
            String data = ParserUtility.getStringValue(jsonObject, "months");
            JSONObject jsonObject1 = new JSONObject(data);
            for(IncomeModel incomeModel : grapthModel.getListIncome()){
                incomeModel.setMoney(ParserUtility.getIntValue(jsonObject1,""+incomeModel.getMonth() ));
            }
            grapthModel.calculateListGrapth();
        } catch (JSONException e) {
            e.printStackTrace();
            grapthModel = null;
        }
        return grapthModel;
    }
}
