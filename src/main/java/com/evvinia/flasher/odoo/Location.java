/*
 * Holds the flags and result message the server returns for a scanned location, and carries them
 * between screens inside a Parcel. The static parse casts the raw response to a struct map and
 * fills the fields through the instance parse. The Parcel constructor reads back the four fields
 * in exactly the order writeToParcel writes them.
 */
package com.evvinia.flasher.odoo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * What the server tells of a scanned location.
 */
public class Location implements Parsable, Parcelable {

    public Message message;
    public Boolean is_full;
    public Boolean is_shipment;
    public Boolean is_multi;

    public Location() {
    }

    public static Location parse(Object response) {
        Location location = new Location();
        location.parse((Map<String, Object>) response);
        return location;
    }

    @Override
    public void parse(Map<String, Object> record) {
        // A message sent as False, or not sent at all, leaves this null; a string is read as JSON
        // into code and text.
        message = Message.parse(record.get("message"));
        // A missing key leaves the flag null, while a value that is not a Boolean throws
        // ClassCastException.
        is_full = (Boolean) record.get("is_full");
        is_shipment = (Boolean) record.get("is_shipment");
        is_multi = (Boolean) record.get("is_multi");
    }

    protected Location(Parcel in) {
        // Reads must follow the order of writeToParcel; changing one side without the other
        // scrambles every field after it.
        message = (Message) in.readSerializable();
        is_full = (Boolean) in.readValue(null);
        is_shipment = (Boolean) in.readValue(null);
        is_multi = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(message);
        dest.writeValue(is_full);
        dest.writeValue(is_shipment);
        dest.writeValue(is_multi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
