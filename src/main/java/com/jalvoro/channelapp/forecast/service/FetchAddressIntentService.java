/*
 * Turns the Location passed in the intent into an address string and sends it to the intent's
 * ResultReceiver. It uses result code 0 with the address text, or code 1 when no address is known.
 * It reverse-geocodes one result, joins its lines into a full form and a short form, and sends the
 * one the full-address setting selects. Both forms are then saved under coordinates rounded to
 * four decimals. When geocoding returns nothing or throws, sendFallbackAddress looks up a saved
 * place for the same rounded coordinates.
 */
package com.jalvoro.channelapp.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jalvoro.channelapp.forecast.util.CityRepository;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Receiver taken from the current intent; sendResult posts every result to it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null)
            return;

        try {
            Location location = intent.getParcelableExtra("com.jalvoro.channelapp.forecast.LOCATION_DATA_EXTRA");

            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                resultReceiver = intent.getParcelableExtra("com.jalvoro.channelapp.forecast.RECEIVER");

                List<Address> addresses = null;
                try {
                    // Requests at most one address. An I/O failure or invalid coordinates leave
                    // the list null, which leads to the fallback path below.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1);
                } catch (IOException | IllegalArgumentException ignored) {
                }

                // Rounds to at most four decimals and drops trailing zeros; for example, 10.123456
                // becomes "10.1235". These strings form the key that sendFallbackAddress looks up.
                DecimalFormat decimalFormat = new DecimalFormat("#.####");

                // Handle case where no address was found.
                if (addresses == null || addresses.size() == 0) {
                    sendFallbackAddress(location);
                } else {
                    Address address = addresses.get(0);

                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> shortAddressFragments = new ArrayList<>();

                    try {
                        // The max index is inclusive, and it is -1 when there are no lines, so the
                        // loop adds nothing in that case. An exception stops collection but keeps
                        // the lines already gathered.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception ignored) {
                    }

                    // The short form is the last two fragments, or all of them when there are
                    // fewer.
                    if (addressFragments.size() > 2) {
                        // Example: lines street, city and country give the short form "city,
                        // country".
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                    } else {
                        shortAddressFragments.addAll(addressFragments);
                    }

                    String fullAddress = TextUtils.join(", ", addressFragments);
                    String shortAddress = TextUtils.join(", ", shortAddressFragments);

                    if (!WeatherUtils.isFullAddressEnabled(this)) {
                        sendResult(0, shortAddress);
                    } else {
                        sendResult(0, fullAddress);
                    }

                    // The place is saved after its result is sent, so later lookups of the same
                    // rounded coordinates can fall back to it.
                    GeoPlace place = new GeoPlace();
                    place.latitude = decimalFormat.format(location.getLatitude());
                    place.longitude = decimalFormat.format(location.getLongitude());
                    place.full_address_name = fullAddress;
                    place.short_address_name = shortAddress;

                    CityRepository.saveGeoPlace(this, place);
                }
            } catch (Exception e) {
                // Any other exception in this block, including one from saving the place, also
                // falls back to the saved place for these coordinates.
                sendFallbackAddress(location);
            }

        } catch (Exception ignored) {
        }
    }

    // Saved city
    private void sendFallbackAddress(Location location)
    {
        DecimalFormat df = new DecimalFormat("#.####");

        // Rounding matches the one used when saving, so only coordinates that round to the same
        // two strings find the place.
        GeoPlace place = CityRepository.loadGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)){
                sendResult(0, place.short_address_name);
            } else {
                sendResult(0, place.full_address_name);
            }
        } else {
            // Code 1 with a fixed message tells the receiver that neither geocoding nor the saved
            // places produced an address.
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.jalvoro.channelapp.forecast.RESULT_DATA_KEY", message);
        // The text travels under the RESULT_DATA_KEY extra with the given code, and the receiver
        // reads it from there.
        resultReceiver.send(resultCode, bundle);
    }
}
