// Stands in for Google Maps' Circle.
package com.google.android.gms.maps.model;

public class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        // Keeps the options themselves, so later option changes show here, unlike Google Maps.
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }
}
