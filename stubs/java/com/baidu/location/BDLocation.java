// Stand-in for the Baidu location SDK's BDLocation, which no registry serves: one position fix
// with its address. The setters let a test or a setting describe the position that the stand-in
// LocationClient reports.
package com.baidu.location;

public class BDLocation {

    /** A fix from the satellite receiver. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (the positioning service did not answer). */
    public static final int TypeServerError = 167;

    private int locType = TypeGpsLocation;
    private double latitude;
    private double longitude;
    private float speed;
    private float direction;
    /**
     * Nothing in this stub sets the GPS accuracy status or the satellite count, so both read 0 on
     * every fix, including copies; the SDK fills them in from a satellite fix.
     */
    private int gpsAccuracyStatus;
    private int satelliteNumber;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String addrStr;

    public BDLocation() {
    }

    BDLocation(BDLocation other) {
        locType = other.locType;
        latitude = other.latitude;
        longitude = other.longitude;
        speed = other.speed;
        direction = other.direction;
        gpsAccuracyStatus = other.gpsAccuracyStatus;
        satelliteNumber = other.satelliteNumber;
        province = other.province;
        city = other.city;
        district = other.district;
        street = other.street;
        streetNumber = other.streetNumber;
        addrStr = other.addrStr;
    }

    void clearAddress() {
        province = null;
        city = null;
        district = null;
        street = null;
        streetNumber = null;
        addrStr = null;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    /** The full address; when none was set it is built from the parts that are set. */
    public String getAddrStr() {
        if (addrStr != null) {
            return addrStr;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{province, city, district, street, streetNumber}) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
