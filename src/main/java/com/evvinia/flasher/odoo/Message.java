package com.evvinia.flasher.odoo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A result code and its text, sent by the server as JSON: {"code": 35, "text": "..."}.
 */
public class Message implements Serializable {

    public int code;
    public String text;

    public static Message read(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Message message = new Message();
            message.code = object.getInt("code");
            message.text = object.optString("text", null);
            return message;
        }
        catch (JSONException e) {
            throw new IllegalArgumentException("Invalid message: " + json, e);
        }
    }

    /**
     * Odoo sends False for an empty value, which reads as null.
     */
    static Message parse(Object value) {
        return value instanceof String ? read((String) value) : null;
    }
}
