/*
 * Turns a decoded Wi-Fi QR payload into one network suggestion and opens the system's add-networks
 * settings screen with it. It also builds a short display label from the SSID and the encryption
 * type. handleProcess reads the result given at construction, wraps the suggestion in a
 * one-element list inside a Bundle, and starts the settings action from the activity.
 */
package com.syteza.camera.lcaf.qr.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;
import java.util.List;

public final class WifiResultHandler extends ResultHandler {

    public WifiResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }



    @Override
    public void handleProcess() throws ActivityNotFoundException {
        WifiParsedResult wifiResult = (WifiParsedResult) getResult();

        Activity context = getActivity();


        WifiNetworkSuggestion.Builder suggestionBuilder = new WifiNetworkSuggestion.Builder();
        // A null SSID or password leaves that builder field unset. An open network ("nopass") gets
        // no passphrase, a WPA3 one ("SAE") a WPA3 passphrase.
        if(wifiResult.getSsid()!=null){
            suggestionBuilder=suggestionBuilder.setSsid(wifiResult.getSsid());
        }
        String encryption = wifiResult.getNetworkEncryption();
        if(wifiResult.getPassword()!=null && !"nopass".equalsIgnoreCase(encryption)){
            suggestionBuilder = "SAE".equalsIgnoreCase(encryption)
                    ? suggestionBuilder.setWpa3Passphrase(wifiResult.getPassword())
                    : suggestionBuilder.setWpa2Passphrase(wifiResult.getPassword());
        }
        WifiNetworkSuggestion suggestion = suggestionBuilder
                .setIsHiddenSsid(wifiResult.isHidden())
                .build();
        final List<WifiNetworkSuggestion> suggestionsList = new ArrayList<>();
        suggestionsList.add(suggestion);

        Bundle bundle = new Bundle();
        // The cast holds because the list was created as an ArrayList, which
        // putParcelableArrayList requires; WifiNetworkSuggestion is Parcelable.
        bundle.putParcelableArrayList(Settings.EXTRA_WIFI_NETWORK_LIST, (ArrayList<? extends Parcelable>) suggestionsList);

        final Intent intent = new Intent(Settings.ACTION_WIFI_ADD_NETWORKS);
        intent.putExtras(bundle);

        // If no activity handles this action, startActivity throws ActivityNotFoundException,
        // which this method declares and passes to its caller.
        context.startActivity(intent);

    }

    @Override
    public CharSequence getDisplayContents() {
        WifiParsedResult result = (WifiParsedResult) getResult();
        // A null SSID or encryption prints as "null"; for example SSID "Home" with WPA gives "Home
        // (WPA)".
        return result.getSsid() + " (" + result.getNetworkEncryption() + ')';
    }

}
