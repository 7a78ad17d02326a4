/*
 * Reverse-geocodes a latitude and longitude with the platform Geocoder, using only the first
 * result, and returns either a printable address or a country code.
 */
package com.talnevex.client.Helpers.LocationAddressHelper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddressHelper {

    /**
     * Joins every address line of the first result, each followed by ", ", so the text ends with
     * that separator. Returns an empty string when there is no result and null when the geocoder
     * throws IOException.
     */
    public static String getLocationAddress(Context context, Double Lat, Double Lng) {
        String _Location = "";

        Geocoder geocoder =new Geocoder(context, Locale.getDefault());
        try {
            List<Address> listAddresses =geocoder.getFromLocation(Lat,Lng,1);
            if(null!=listAddresses&&listAddresses.size()>0){
                _Location = "";
                for (int i = 0; i <= listAddresses.get(0).getMaxAddressLineIndex(); i++) {
                    _Location += listAddresses.get(0).getAddressLine(i) + ", ";
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return _Location;
    }


    /**
     * Falls back to the literal string "null", not a null reference, when there is no result or
     * any exception occurs.
     */
    public static String getCountryCode(Context context, Double Lat, Double Lng) {
        String countryCode = "null";

        Geocoder geocoder =new Geocoder(context, Locale.getDefault());
        try {
            List<Address> listAddresses =geocoder.getFromLocation(Lat,Lng,1);
            if(null!=listAddresses&&listAddresses.size()>0){
                 countryCode =  listAddresses.get(0).getCountryCode();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return countryCode ;
    }


}
