/*
 * Holds one lazily created map from integer keys to Google Maps Marker objects, shared through
 * getInstance.
 */
package com.talnevex.client.Helpers.MapHelper;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class MarkerGenerator {

    private static MarkerGenerator markerGeneratorObj = null;
    public Map<Integer, Marker> markerHolder;

    private MarkerGenerator() {
        markerHolder = new HashMap<>();
    }

    /**
     * Creates the instance on the first call, and every later call returns that same instance, so
     * all callers share one markerHolder.
     */
    public static MarkerGenerator getInstance() {
        if (markerGeneratorObj == null) {
            markerGeneratorObj = new MarkerGenerator();
        }
        return markerGeneratorObj;
    }


    /*
                Remove All Markers from map
     */
    public void removeAll() {
        // Only empties markerHolder; nothing is called on the Marker objects themselves.
        markerHolder.clear();
    }

    /*
    check if marker exist or not

     */
    private boolean isExist(Integer uniqueMarkerIdentifier) {
        return markerHolder.containsKey(uniqueMarkerIdentifier);
    }

}
