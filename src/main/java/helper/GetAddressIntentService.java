/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the receiver and
 * location from the intent, asks the Geocoder for at most one address, and reports back through
 * deliverResult, which puts the text in the bundle for every outcome. The Geocoder is made once in
 * onCreate with the device's default locale, so onHandleIntent relies on onCreate having run.
 */
package helper;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the Location in "add_location" and answers the ResultReceiver in "add_receiver"
 * with the address text under "address_result": code 0 when no location was given, 1 when no
 * address was found, 2 with the address.
 */
public class GetAddressIntentService extends IntentService {

    private static final String TAG = "GetAddressIntentService";
    public static final int LOCATION_NULL = 0;
    public static final int ADDRESS_NOT_FOUND = 1;
    private static final int SUCCESS = 2;

    private Geocoder geocoder;

    public GetAddressIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an intent or a receiver there is no one to answer, so the work is dropped with
        // no result sent.
        if (intent == null) {
            return;
        }
        ResultReceiver resultReceiver = intent.getParcelableExtra("add_receiver");
        if (resultReceiver == null) {
            return;
        }
        Location location = intent.getParcelableExtra("add_location");
        if (location == null) {
            deliverResult(resultReceiver, LOCATION_NULL, "");
            return;
        }
        List<Address> addresses = null;
        try {
            // A network or service failure, or a latitude or longitude out of range, lands in the
            // catch and is reported the same as no match.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Geocoder failed", e);
        }
        if (addresses == null || addresses.isEmpty()) {
            deliverResult(resultReceiver, ADDRESS_NOT_FOUND, "");
            return;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex is -1 for an address with no lines, which gives an empty string
        // under SUCCESS; two lines give "line0, line1".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        deliverResult(resultReceiver, SUCCESS, android.text.TextUtils.join(", ", lines));
    }

    private void deliverResult(ResultReceiver resultReceiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("address_result", message);
        resultReceiver.send(resultCode, bundle);
    }
}
