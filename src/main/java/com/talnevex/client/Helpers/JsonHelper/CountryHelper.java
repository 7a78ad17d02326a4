/*
 * Reads the bundled countries2.json and cities2.json assets into Country and City lists and
 * answers lookups against them. Each public method reloads and reparses its asset on every call,
 * so nothing is cached between calls. The two private loaders return a whole asset as one UTF-8
 * string, or null if opening or reading it fails. On failure the methods return null, an empty
 * list, 0 or a fixed id, as noted on each one.
 */
package com.talnevex.client.Helpers.JsonHelper;

import android.content.Context;
import android.util.Log;

import com.talnevex.client.Model.City;
import com.talnevex.client.Model.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryHelper {

    /**
     * Returned by getCountryID when loading or parsing the countries asset throws.
     */
    public final static int SUIDI_ARABIA_COUNTRY_ID = 1;

    /**
     * Builds one Country per array element from its Id, NameEN, NameAR and Code keys. If any
     * element lacks a key, or the text is not a JSON array, the whole result is null rather than a
     * partial list.
     */
    public static ArrayList<Country> getCountries(Context context) {
        String countriesStr = loadJSONCountryFromAsset(context);
        ArrayList<Country> countryList = new ArrayList<Country>();

        try {
            JSONArray countriesJsonArr = new JSONArray(countriesStr);
            for (int i = 0; i < countriesJsonArr.length(); i++) {
                JSONObject aCountryJson = countriesJsonArr.getJSONObject(i);
                Country country = new Country();
                country.id = aCountryJson.getInt("Id");
                country.nameEn = aCountryJson.getString("NameEN");
                country.nameAr = aCountryJson.getString("NameAR");
                country.code = aCountryJson.getString("Code");
                countryList.add(country);
            }
        } catch (JSONException ex) {
            countryList = null;
            ex.printStackTrace();
        }

        return countryList;
    }

    /**
     * Keeps only the cities whose countryId equals the argument, in asset order. If none match,
     * the first element of the array is returned alone as a one-city fallback, whatever its
     * country.
     */
    public static ArrayList<City> getCities(Context context, int countryId) {

        String citiesString = loadJSONCitiesFromAsset(context);
        Log.v("devtag", citiesString);
        ArrayList<City> cities = new ArrayList<City>();
        try {

            JSONArray jsonArray = new JSONArray(citiesString);
            for (int i = 0; i < jsonArray.length(); i++) {


                City city = new City();
                city.countryId = jsonArray.getJSONObject(i).getInt("countryId");
                city.id = jsonArray.getJSONObject(i).getInt("cityId");

                city.Name = jsonArray.getJSONObject(i).getString("name");
                city.NameAr = jsonArray.getJSONObject(i).getString("nameAr");

                if (city.countryId == countryId) {
                    cities.add(city);
                }
            }

            // No city for this country: fall back to the first city in the list
            if (cities.size() == 0) {
                // An empty cities array makes getJSONObject(0) throw, and the catch below swallows
                // it, so the caller then gets an empty list.
                City city = new City();
                city.countryId = jsonArray.getJSONObject(0).getInt("countryId");
                city.id = jsonArray.getJSONObject(0).getInt("cityId");

                city.Name = jsonArray.getJSONObject(0).getString("name");
                city.NameAr = jsonArray.getJSONObject(0).getString("nameAr");

                cities.add(city);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cities;
    }

    /**
     * Compares couintryCode case-insensitively with each element's CountryCode key and returns
     * that element's Id, so "ab" matches "AB". It returns 0 when nothing matches, and 1 when an
     * element lacks a key or parsing fails.
     */
    public static int getCountryID(Context context, String couintryCode) {
        Log.v("couintryCode",couintryCode);
        String countriesStr = loadJSONCountryFromAsset(context);
        try {
            JSONArray countriesJsonArr = new JSONArray(countriesStr);
            for (int i = 0; i < countriesJsonArr.length(); i++) {
                JSONObject aCountryJson = countriesJsonArr.getJSONObject(i);

                if (couintryCode.equalsIgnoreCase(aCountryJson.getString("CountryCode"))) {
                    return aCountryJson.getInt("Id") ;
                }
            }
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
              return  SUIDI_ARABIA_COUNTRY_ID;
        }
    }

    /**
     * Replaces every + in the country code with 00 and appends the number unchanged, so code "+44"
     * and number "7700" give "00447700".
     */
    public static String getAdjustedNumber(Country selectedCountry, String phoneNumber) {
        String adjustedNumber = selectedCountry.code.replace("+", "00");
        return adjustedNumber + phoneNumber;
    }

    private static String loadJSONCitiesFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("cities2.json");
            // The buffer is sized from available() and filled by a single read() call, so the
            // whole asset has to arrive in that one read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private static String loadJSONCountryFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("countries2.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
