/*
 * A Robolectric shadow that answers Geocoder.getFromLocation with exactly one address built from
 * the point, whatever maxResults asks for.
 */
package com.talnevex.client;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The phone's geocoder: a street line from the point, and the country it lies in (Egypt or Saudi Arabia). */
@Implements(Geocoder.class)
public class HostGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        // West of longitude 36 and north of latitude 22 counts as Egypt. For example, (30.04,
        // 31.24) gives EG, while Host.LAT, Host.LNG (24.7136, 46.6753) gives SA.
        boolean egypt = longitude < 36 && latitude > 22;
        // Locale.US keeps a dot as the decimal separator under Arabic as well; Host's default
        // point gives Street 24.714 46.675.
        address.setAddressLine(0, String.format(Locale.US, "Street %.3f %.3f", latitude, longitude));
        address.setCountryCode(egypt ? "EG" : "SA");
        address.setCountryName(egypt ? "Egypt" : "Saudi Arabia");
        return Collections.singletonList(address);
    }
}
