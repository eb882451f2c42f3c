/*
 * Holds one inbox notification and can be passed between Android components as a Parcelable.
 * bindDataFromJson fills the owner fields, phone, order and enrollment ids and the action, while
 * the constructors cover id, owner name, time and message. writeToParcel and the Parcel
 * constructor must handle the same six fields in the same order; fields outside that set come back
 * as null or zero after a round trip. getOwnerName and getAlertMessage fall back through other
 * fields to fixed text when the preferred field is empty by StringUtility.isEmpty.
 */
package com.dalvenix.ships.model.shipper;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;

import org.json.JSONObject;

public class ShipInbox implements Parcelable {
    public static final String ACTION_CANCEL = "CANCEL";
    public static final String ACTION_ENROLL = "ENROLL";
    public static final String ACTION_REMIND = "REMIND";
    /**
     * The Android framework looks up CREATOR to rebuild instances; createFromParcel delegates to
     * the Parcel constructor and newArray only allocates.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ShipInbox createFromParcel(Parcel source) {
            return new ShipInbox(source);
        }

        @Override
        public ShipInbox[] newArray(int size) {
            return new ShipInbox[size];
        }
    };
    private int id;
    private long timeInbox;
    private String ownerName;
    /**
     * owner is separate from ownerName; both are read from JSON, and getOwnerName uses owner only
     * when ownerName is empty.
     */
    private String owner;
    private String time;
    private String message;
    private String action;
    private int orderId;
    private int enrollId;
    private String ownerPhone;
    private String alertMessage;

    public ShipInbox() {

    }

    public ShipInbox(int id, String ownerName, String time, String message) {
        this.id = id;
        this.ownerName = ownerName;
        this.time = time;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the first non-empty of ownerName then owner, else a fixed default label; for
     * example, with ownerName empty and owner "X" it returns "X".
     */
    public String getOwnerName() {
        if (!StringUtility.isEmpty(ownerName))
            return ownerName;
        else if (!StringUtility.isEmpty(owner))
            return owner;
        return "một shipper";
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTimeInbox() {
        return timeInbox;
    }

    public void setTimeInbox(long timeInbox) {
        this.timeInbox = timeInbox;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }


    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    /**
     * Falls back in four steps: alertMessage, then ownerName, then owner, then its own fixed
     * default. It does not call getOwnerName, so with all three fields empty it returns different
     * text from that method.
     */
    public String getAlertMessage() {
        if (!StringUtility.isEmpty(alertMessage))
            return alertMessage;
        if (!StringUtility.isEmpty(ownerName))
            return ownerName;
        if (!StringUtility.isEmpty(owner))
            return owner;
        return "Thông báo";
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getEnrollId() {
        return enrollId;
    }

    public void setEnrollId(int enrollId) {
        this.enrollId = enrollId;
    }

    /**
     * Only these six fields are set; id, time, message, timeInbox and alertMessage keep whatever
     * they held. The JSON key enrollmentId maps to enrollId.
     */
    public void bindDataFromJson(JSONObject jsonObj) {
        this.owner = ParserUtility.getStringValue(jsonObj, "owner");
        this.ownerName = ParserUtility.getStringValue(jsonObj, "ownerName");
        this.ownerPhone = ParserUtility.getStringValue(jsonObj, "ownerPhone");
        this.orderId = ParserUtility.getIntValue(jsonObj, "orderId");
        this.enrollId = ParserUtility.getIntValue(jsonObj, "enrollmentId");
        this.action = ParserUtility.getStringValue(jsonObj, "action");
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order action, owner, ownerName, ownerPhone, orderId, enrollId must match the
        // read order in ShipInbox(Parcel); swapping two strings here without the same swap there
        // would put values into the wrong fields.
        dest.writeString(this.action);
        dest.writeString(this.owner);
        dest.writeString(this.ownerName);
        dest.writeString(this.ownerPhone);
        dest.writeInt(this.orderId);
        dest.writeInt(this.enrollId);
    }

    /**
     * Called by CREATOR; reads fields in exactly the order writeToParcel wrote them.
     */
    public ShipInbox(Parcel source) {
        this.action = source.readString();
        this.owner = source.readString();
        this.ownerName = source.readString();
        this.ownerPhone = source.readString();
        this.orderId = source.readInt();
        this.enrollId = source.readInt();
    }
}
