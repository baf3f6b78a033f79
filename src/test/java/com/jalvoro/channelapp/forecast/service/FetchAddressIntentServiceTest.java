/*
 * Runs FetchAddressIntentService once with a location and a ResultReceiver, while the
 * OneLineGeocoder shadow stands in for the platform Geocoder. The receiver copies the result code
 * and bundle into arrays that the test then checks.
 */
package com.jalvoro.channelapp.forecast.service;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device geocoder's answer as FetchAddressIntentService hands it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.OneLineGeocoder.class)
public class FetchAddressIntentServiceTest {

    /** A device geocoder whose address has a single line, as current devices give. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Paris, France");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void aOneLineAddressComesBackWhole() {
        Location location = new Location("gps");
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        final Bundle[] answer = new Bundle[1];
        // Starting at -1 means a receiver that is never called fails the code check.
        final int[] code = {-1};
        // With a null handler, onReceiveResult runs directly on the thread that sends the result.
        // The arrays are therefore filled before handleIntent returns, with no waiting.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                answer[0] = resultData;
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchAddressIntentService.class)
                .putExtra("com.jalvoro.channelapp.forecast.LOCATION_DATA_EXTRA", location)
                .putExtra("com.jalvoro.channelapp.forecast.RECEIVER", receiver);

        // handleIntent runs the service's onHandleIntent on the test thread.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).handleIntent();

        // The service reports result code 0 and puts the address line, unsplit, under the result
        // key.
        assertEquals(0, code[0]);
        assertEquals("Paris, France", answer[0].getString("com.jalvoro.channelapp.forecast.RESULT_DATA_KEY"));
    }
}
