/*
 * Turns a decoded ZXing Result into a ResultHandler for the QR tool bar. makeResultHandler parses
 * the raw result with ResultParser and chooses a handler by the parsed type. Wi-Fi codes go to
 * WifiResultHandler, and every other type goes to IntentResultHandler. IntentResultHandler builds
 * one Android intent from the parsed fields and starts it in a new task. Types with no intent
 * mapping, such as plain text, produce no intent, so handleProcess does nothing for them.
 */
package com.syteza.camera.lcaf.qr.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * Parses a decoded QR code and picks the handler for its type.
 */
public final class ResultManager {

    /**
     * Only static members are used; no instance is ever made.
     */
    private ResultManager() {
    }

    /**
     * The code is parsed once here, so the handler and its getType both see this same
     * ParsedResult. Any type other than WIFI, including one not listed in buildIntent, falls to
     * the intent handler.
     */
    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = ResultParser.parseResult(rawResult);
        switch (result.getType()) {
            case WIFI:
                return new WifiResultHandler(activity, result);
            default:
                return new IntentResultHandler(activity, result);
        }
    }

    /** Opens the content with the intent its type calls for; plain text has nothing to open. */
    private static final class IntentResultHandler extends ResultHandler {

        IntentResultHandler(Activity activity, ParsedResult result) {
            super(activity, result);
        }

        @Override
        public void handleProcess() throws ActivityNotFoundException {
            // A null intent skips the launch. When no installed app accepts the intent,
            // startActivity throws ActivityNotFoundException, which leaves this method as its
            // signature declares.
            Intent intent = buildIntent(getResult());
            if (intent != null) {
                // The camera activity's task is not reused; the target starts as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        }

        /**
         * Each case casts to the ParsedResult subclass ZXing creates for that type. Where a code
         * holds several values, only the first one is used.
         */
        private static Intent buildIntent(ParsedResult result) {
            switch (result.getType()) {
                case URI:
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI()));
                case TEL:
                    return new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI()));
                case SMS: {
                    SMSParsedResult sms = (SMSParsedResult) result;
                    // The message goes to the code's first number, with the body prefilled through
                    // the sms_body extra.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms.getNumbers()[0]));
                    intent.putExtra("sms_body", sms.getBody());
                    return intent;
                }
                case EMAIL_ADDRESS: {
                    EmailAddressParsedResult email = (EmailAddressParsedResult) result;
                    // With a null or empty recipient list the URI is the bare "mailto:" scheme,
                    // and the subject and body extras are still attached.
                    String to = email.getTos() == null || email.getTos().length == 0 ? "" : email.getTos()[0];
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
                    intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
                    return intent;
                }
                case ADDRESSBOOK: {
                    AddressBookParsedResult contact = (AddressBookParsedResult) result;
                    // The Insert action only opens a new-contact form with these extras prefilled;
                    // nothing is saved here. The organisation is put even when it is null.
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    putFirst(intent, ContactsContract.Intents.Insert.NAME, contact.getNames());
                    putFirst(intent, ContactsContract.Intents.Insert.PHONE, contact.getPhoneNumbers());
                    putFirst(intent, ContactsContract.Intents.Insert.EMAIL, contact.getEmails());
                    putFirst(intent, ContactsContract.Intents.Insert.POSTAL, contact.getAddresses());
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
                    return intent;
                }
                case CALENDAR: {
                    CalendarParsedResult event = (CalendarParsedResult) result;
                    Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                    intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
                    // ZXing reports a missing end time as a negative timestamp. In that case the
                    // end extra is left off rather than passed as a negative value.
                    if (event.getEndTimestamp() >= 0) {
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
                    }
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
                    return intent;
                }
                case GEO:
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) result).getGeoURI()));
                case ISBN:
                    // ISBN and product codes map to no dedicated intent, so both become a web
                    // search for the number.
                    return webSearch(((ISBNParsedResult) result).getISBN());
                case PRODUCT:
                    return webSearch(((ProductParsedResult) result).getNormalizedProductID());
                default:
                    return null;
            }
        }

        /**
         * The search text is passed in the "query" extra that ACTION_WEB_SEARCH reads.
         */
        private static Intent webSearch(String query) {
            return new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", query);
        }

        /**
         * Only values[0] is added. A null or empty array adds no extra, so that field of the form
         * stays empty.
         */
        private static void putFirst(Intent intent, String key, String[] values) {
            if (values != null && values.length > 0) {
                intent.putExtra(key, values[0]);
            }
        }
    }
}
