/*
 * Holds what the server returns for a scanned pallet: four links given as id and name, the blocked
 * flag, a status text and a result message. The data arrives as a struct map, and all the
 * conversions are done in parse. The object then travels between screens through writeToParcel and
 * the Parcel constructor. The links and the message go through Java serialization, the flag
 * through writeValue and the text through writeString, and both sides keep the same order.
 */
package com.evvinia.flasher.odoo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * What the server tells of a scanned pallet.
 */
public class Unit implements Parsable, Parcelable {

    public Many2One location_id;
    public Many2One repacking_id;
    public Many2One product_id;
    public Many2One partner_id;
    public Boolean is_blocked;
    public String statuses;
    public Message message;

    public Unit() {
    }

    public static Unit parse(Object response) {
        Unit unit = new Unit();
        unit.parse((Map<String, Object>) response);
        return unit;
    }

    @Override
    public void parse(Map<String, Object> record) {
        // Any link sent as False, or as anything other than a two-element array, becomes null here
        // instead of failing.
        location_id = Many2One.parse(record.get("location_id"));
        repacking_id = Many2One.parse(record.get("repacking_id"));
        product_id = Many2One.parse(record.get("product_id"));
        partner_id = Many2One.parse(record.get("partner_id"));
        is_blocked = (Boolean) record.get("is_blocked");
        Object value = record.get("statuses");
        // A false or missing status gives null rather than a ClassCastException, as
        // OdooRecordsTest checks with statuses sent as false.
        statuses = value instanceof String ? (String) value : null;
        message = Message.parse(record.get("message"));
    }

    protected Unit(Parcel in) {
        // These seven reads mirror writeToParcel one for one; reordering either side shifts every
        // later value into the wrong field.
        location_id = (Many2One) in.readSerializable();
        repacking_id = (Many2One) in.readSerializable();
        product_id = (Many2One) in.readSerializable();
        partner_id = (Many2One) in.readSerializable();
        // readValue gives back null for a null written by writeValue, so an absent flag survives
        // the round trip.
        is_blocked = (Boolean) in.readValue(null);
        statuses = in.readString();
        message = (Message) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(location_id);
        dest.writeSerializable(repacking_id);
        dest.writeSerializable(product_id);
        dest.writeSerializable(partner_id);
        dest.writeValue(is_blocked);
        dest.writeString(statuses);
        dest.writeSerializable(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
