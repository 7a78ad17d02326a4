/*
 * Builds options for a map circle centred on the given latitude and longitude, with the radius in
 * metres, a fixed fill colour and no outline stroke.
 */
package com.talnevex.client.Helpers.CircleOptionHelper;

import android.graphics.Color;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class CircleOptionHelper {

    public static CircleOptions getCircleOptions(double Lat,double Lng,double raduis) {

        CircleOptions circleOptions = new CircleOptions()
            .center(new LatLng(Lat,Lng))
            .radius(raduis)
            .fillColor(Color.parseColor("#40aa4c97"))
            .strokeWidth(0);
        return circleOptions;
    }
}
