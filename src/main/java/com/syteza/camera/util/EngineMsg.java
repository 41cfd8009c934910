/*
 * Wraps one JSONObject as a message with top-level "type", "action" and "code", a nested "header"
 * object whose "id" gives the message its identity, and a nested "extra" object of named values.
 * Messages are either built with the three-argument constructor and chained put calls, or parsed
 * from text, then sent as text through toString. Every getter reads with opt lookups, so a missing
 * or wrongly typed key yields "", 0 or false instead of throwing.
 */
package com.syteza.camera.util;

import android.text.TextUtils;

import com.syteza.camera.developer.debug.Log;

import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineMsg {

    private static final Log.Tag TAG = new Log.Tag("EngineMsg");

    /**
     * The only state; every put writes into it in place, so a message passed around is shared, not
     * copied.
     */
    private final JSONObject json;

    public EngineMsg(String type, String action, String extraMessage) {
        json = new JSONObject();
        put("type", type);
        put("action", action);
        // Goes through the nested put, which first creates the "extra" object, so extra.message
        // exists from the start.
        put("extra", "message", extraMessage);
    }

    public EngineMsg(String msg) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            // Malformed text becomes an empty message: every getter then returns "", 0 or false,
            // and equals never matches another instance.
            jsonObject = new JSONObject();
        }
        this.json = jsonObject;
    }

    public String getId() {
        final JSONObject header = json.optJSONObject("header");
        // Without a "header" object the id is "", which equals treats as no identity.
        return header != null ? header.optString("id") : "";
    }

    public long getTimestamp() {
        return json.optLong("timestamp");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getAction() {
        return json.optString("action");
    }

    public EngineMsg putExtra(String extraKey, Object extraValue) {
        put("extra", extraKey, extraValue);
        return this;
    }

    public String getExtra() {
        return json.optString("extra");
    }

    public EngineMsg putExtraMessage(String message) {
        put("extra", "message", message);
        return this;
    }

    public String getExtraMessage() {
        final JSONObject extra = json.optJSONObject("extra");
        // Falls back to reading "extra" as a plain value for messages whose "extra" is not an
        // object, for example {"extra":"done"} returns "done".
        return extra != null ? extra.optString("message") : json.optString("extra");
    }

    public String getExtra(String key) {
        final JSONObject extra = json.optJSONObject("extra");
        return extra != null ? extra.optString(key) : "";
    }

    public String getExtraState() {
        final JSONObject extra = json.optJSONObject("extra");
        return extra != null ? extra.optString("state") : "";
    }

    public boolean getExtraLocalServer() {
        final JSONObject extra = json.optJSONObject("extra");
        return extra != null && extra.optBoolean("localServer");
    }

    public String getExtraIpAddress() {
        final JSONObject extra = json.optJSONObject("extra");
        return extra != null ? extra.optString("ip") : "";
    }

    public String getExtraSendResult() {
        final JSONObject extra = json.optJSONObject("extra");
        return extra != null ? extra.optString("send_result") : "";
    }

    public EngineMsg putCode(int code) {
        put("code", code);
        return this;
    }

    public int getCode() {
        return json.optInt("code");
    }

    /**
     * Every builder and setter returns this so calls can be chained; JSON errors are only logged,
     * leaving the message unchanged.
     */
    public EngineMsg put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return this;
    }

    public EngineMsg put(String name, String subName, Object value) {
        try {
            final JSONObject subJson = json.optJSONObject(name);
            // Also true when the key holds a non-object value such as a string; that value is then
            // replaced by an empty object.
            if (subJson == null) {
                json.put(name, new JSONObject());
                // Recursing once is enough, because the lookup now finds the object just stored.
                put(name, subName, value);
                return this;
            }
            subJson.put(subName, value);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof EngineMsg) {
            final String id = ((EngineMsg) obj).getId();
            // Two distinct messages are equal only when both carry the same non-empty header id;
            // messages without an id match only themselves.
            return !TextUtils.isEmpty(id) && TextUtils.equals(id, getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal messages get equal hashes.
        return Objects.hash(getId());
    }

    public static class Type {
        public static final String MSG_REQUEST = "msg_request";
        public static final String MSG_RESPONSE = "msg_response";
        public static final String MSG_CONTROL = "msg_control";
        public static final String MSG_SEND = "msg_send";
    }

    public static class Action {
        public static final String HIDE_DEVICE_LIST = "hide_device_list";
        public static final String SHOW_DEVICE_LIST = "show_device_list";
        public static final String DISCONNECT_P2P = "disconnect_p2p";
        public static final String GET_CONNECT_STATUS = "get_connect_status";
    }

    public static class Code {
        public static final int ERROR = -1;
        public static final int OK = 0;
    }

    public static String newUUID() {
        // Dashes are removed, leaving the 32 hex digits of a random UUID.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
