package io.drarino.tokui.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.kenmore.airconditioner.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one LatLng on the IntentService worker thread. It reports the first address, or
 * an error message, to the caller's ResultReceiver under RESULT_DATA_KEY.
 */
public class FetchAddressIntentService extends IntentService
{
    private static final String LOG_TAG = "FetchAddressIS";

    private static final int SUCCESS_RESULT = 0;
    private static final int FAILURE_RESULT = 1;
    private static final String RECEIVER = "FetchAddressIS.RECEIVER";
    private static final String RESULT_DATA_KEY = "FetchAddressIS.RESULT_DATA_KEY";
    private static final String LOCATION_DATA_EXTRA = "FetchAddressIS.LOCATION_DATA_EXTRA";

    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService()
    {
        super("FetchAddressIS");
    }

    /**
     * Needs resultReceiver to be set, which onHandleIntent does before any call here. The code is
     * SUCCESS_RESULT (0) or FAILURE_RESULT (1).
     */
    private void deliverResult(int resultCode, String message)
    {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Read first because without a receiver no outcome can be reported, so the request is
        // dropped with only a log entry.
        resultReceiver = intent.getParcelableExtra(RECEIVER);

        // Check if receiver was properly registered.
        if (resultReceiver == null) {
            Log.wtf(LOG_TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Get the location passed to this service through an extra.
        LatLng location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);

        // If no location was provided, then just deliver an error message to the UI, otherwise
        // continue processing.
        if (location == null) {
            String errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf(LOG_TAG, errorMessage);
            deliverResult(FAILURE_RESULT, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Address found using the Geocoder.
        List<Address> addresses = null;

        // Stays empty unless an exception is caught, so an empty value below means the lookup ran
        // but matched nothing.
        String errorMessage = "";

        try {
            addresses = geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Log.e(LOG_TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(LOG_TAG, errorMessage + ". " +
                    "Latitude = " + location.latitude +
                    ", Longitude = " + location.longitude, illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // Keeps the more specific exception message rather than overwriting it with the
            // generic no-address text.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(LOG_TAG, errorMessage);
            }
            deliverResult(FAILURE_RESULT, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines, join them, and send them to the receiver.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            // Lines are joined with the platform separator, so "1 Main St" and "Springfield"
            // become "1 Main St\nSpringfield".
            deliverResult(
                    SUCCESS_RESULT,
                    TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }
}
