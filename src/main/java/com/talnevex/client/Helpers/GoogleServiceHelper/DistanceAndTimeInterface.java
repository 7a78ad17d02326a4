/*
 * Callback that receives distance and duration text together with a polyline to draw, all
 * delivered in one call.
 */
package com.talnevex.client.Helpers.GoogleServiceHelper;

import com.google.android.gms.maps.model.PolylineOptions;

public interface DistanceAndTimeInterface {

public void OnDistanceAndTimeDownloaded(String distanceText,String durationText,PolylineOptions polylineOptions);
}
