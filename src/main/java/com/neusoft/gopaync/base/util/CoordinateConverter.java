/*
 * Converts a BD-09 point to GCJ-02 by removing a fixed offset, then correcting its radius and
 * angle in polar form.
 */
package com.neusoft.gopaync.base.util;

/**
 * 坐标系转换
 */
public class CoordinateConverter {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 百度坐标（BD-09）转为谷歌地图在国内使用的坐标（GCJ-02）。
     */
    public static GeoPoint bd_google_encrypt(double bdLat, double bdLng) {
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // Sine gives latitude and cosine longitude, matching GeoPoint's (lat, lng) order.
        return new GeoPoint(z * Math.sin(theta), z * Math.cos(theta));
    }
}
