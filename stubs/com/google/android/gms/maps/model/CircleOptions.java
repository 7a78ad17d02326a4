// Stands in for Google Maps' CircleOptions: only the centre and radius matter, as nothing is drawn.
package com.google.android.gms.maps.model;

public class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
