/*
 * Holds one location fix: address parts, a region id and the coordinates as doubles. Every field
 * is set once in the constructor and there are no setters. Unlike the other data holders here, it
 * does not implement Serializable.
 */
package com.neusoft.gopaync.base.lbs.data;

/**
 * One location fix: the address parts, the matching region id from the city database
 * ("000000" when none matched) and the coordinates.
 */
public class LocationData {

    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String address;
    private String regionId;
    private double latitude;
    private double longtitude;

    /**
     * Latitude comes before longtitude in this argument list, the reverse of Address's lng, lat
     * order. Both are doubles, so swapping them compiles and runs without notice.
     */
    public LocationData(String province, String city, String district, String street,
                        String streetNumber, String address, String regionId,
                        double latitude, double longtitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.address = address;
        this.regionId = regionId;
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }
}
