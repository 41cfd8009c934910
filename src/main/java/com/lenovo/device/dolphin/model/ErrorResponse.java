/*
 * Gson model of a server error body; the JSON key "a" fills message.
 */
package com.lenovo.device.dolphin.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("a")
    public String message;
}
