/*
 * Immutable latitude/longitude pair; both fields are final and set only by the constructor.
 */
package com.neusoft.gopaync.base.util;

/**
 * 经纬度坐标点
 */
public class GeoPoint {

    private final double lat;
    private final double lng;

    public GeoPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
