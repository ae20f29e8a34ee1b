/*
 * Reverse-geocodes one Location on the IntentService worker thread and answers once per intent
 * through the caller's ResultReceiver. At most one Address is asked for; its lines are joined with
 * commas and sent with code 1. A missing location, an empty result or a geocoder exception sends
 * code 0 with a message instead.
 */
package com.teltero.teltero.fservice;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns the Location under LOCATION_DATA_EXTRA into an address and answers the ResultReceiver
 * under RECEIVER: code 1 with the address lines, or 0 with a message, under RESULT_DATA_KEY.
 */
public class FetchAddressIntentService extends IntentService {
    /**
     * These keys are private, so a caller must build its extras with the same literal strings.
     */
    private static final String PREFIX = "com.teltero.teltero.utils.";
    private static final String RECEIVER = PREFIX + "RECEIVER";
    private static final String LOCATION_DATA_EXTRA = PREFIX + "LOCATION_DATA_EXTRA";
    private static final String RESULT_DATA_KEY = PREFIX + "RESULT_DATA_KEY";

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        String message = "No address found";
        if (location != null) {
            try {
                List<Address> addresses = new Geocoder(this, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder text = new StringBuilder();
                    // getMaxAddressLineIndex is inclusive. With index 1 the text is "line0,
                    // line1"; with -1, when there are no lines, the loop is skipped and code 1 is
                    // sent with empty text.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) text.append(", ");
                        text.append(address.getAddressLine(i));
                    }
                    send(receiver, 1, text.toString());
                    return;
                }
            } catch (IOException | IllegalArgumentException e) {
                message = "Address service not available";
            }
        }
        send(receiver, 0, message);
    }

    private static void send(ResultReceiver receiver, int code, String text) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, text);
        receiver.send(code, bundle);
    }
}
