/*
 * Builds a plain Activity and hands QR Results to ResultManager.makeResultHandler, then checks
 * each handler's parsed type and what handleProcess starts: view, dial, SMS, mail, contact,
 * calendar and Wi-Fi intents, and nothing for plain text. The started intent is read back from the
 * activity's shadow; the Wi-Fi cases take the network suggestion out of that intent's extras.
 */
package com.syteza.camera.lcaf.qr.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiNetworkSuggestion;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultManagerTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so it can start activities
        // and reach system services.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ResultHandler handle(String text) {
        // Only text and format are set; raw bytes and result points are null.
        return ResultManager.makeResultHandler(mActivity, new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    private Intent opened(String text) {
        // getNextStartedActivity removes what it returns, so each call in a sequence sees just the
        // intent its own handler started.
        handle(text).handleProcess();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void urlOpensAViewIntentAndCopyFillsTheClipboard() {
        ResultHandler handler = handle("https://example.org/a");
        assertEquals(ParsedResultType.URI, handler.getType());
        handler.copyText();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent intent = opened("https://example.org/a");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a", intent.getDataString());
    }

    @Test
    public void phoneSmsAndMailOpenTheirApps() {
        assertEquals(Intent.ACTION_DIAL, opened("tel:+123456").getAction());
        Intent sms = opened("SMSTO:555:hello");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // SMSTO:555:hello splits into the smsto:555 data URI and the hello body extra.
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        Intent mail = opened("mailto:a@b.org");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.org", mail.getDataString());
    }

    @Test
    public void contactAndEventAreInserted() {
        Intent contact = opened("MECARD:N:Doe,John;TEL:123;;");
        // The MECARD name is written last,first, as Doe,John, and the intent carries it as first
        // name then last.
        assertEquals("John Doe", contact.getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME));
        Intent event = opened("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20260101T100000Z\nEND:VEVENT");
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Meet", event.getStringExtra(android.provider.CalendarContract.Events.TITLE));
    }

    @Test
    public void plainTextOpensNothing() {
        ResultHandler handler = handle("just some words");
        assertEquals(ParsedResultType.TEXT, handler.getType());
        handler.handleProcess();
        // Null shows the text result started no activity at all.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    private WifiNetworkSuggestion suggestion(String text) {
        Intent intent = opened(text);
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, intent.getAction());
        // Only the first suggestion in the list is checked.
        return intent.getParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, WifiNetworkSuggestion.class).get(0);
    }

    @Test
    public void wifiCodeAddsTheNetworkWithThePassphraseItsTypeNames() {
        WifiNetworkSuggestion wpa = suggestion("WIFI:T:WPA;S:home;P:secret123;;");
        // The configuration's SSID is the name wrapped in double quotes.
        assertEquals("\"home\"", wpa.getWifiConfiguration().SSID);
        assertEquals("secret123", wpa.getPassphrase());
        // T:WPA maps to the PSK security type, and T:SAE below to SAE, both with the passphrase
        // from P.
        assertTrue(wpa.getWifiConfiguration().isSecurityType(WifiConfiguration.SECURITY_TYPE_PSK));

        WifiNetworkSuggestion sae = suggestion("WIFI:T:SAE;S:lab;P:secret123;;");
        assertEquals("secret123", sae.getPassphrase());
        assertTrue(sae.getWifiConfiguration().isSecurityType(WifiConfiguration.SECURITY_TYPE_SAE));

        // T:nopass gives an open network, so no passphrase is set.
        assertNull(suggestion("WIFI:T:nopass;S:cafe;P:;;").getPassphrase());
    }
}
