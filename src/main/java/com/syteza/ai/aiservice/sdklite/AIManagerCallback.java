/*
 * Connection notices that the helper delivers when its service binding connects or drops.
 */
package com.syteza.ai.aiservice.sdklite;

public interface AIManagerCallback {
    public void onServiceConnected();

    public void onServiceDisconnect();
}
