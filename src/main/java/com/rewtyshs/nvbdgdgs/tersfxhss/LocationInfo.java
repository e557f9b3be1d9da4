/*
 * Holds one location lookup as a plain Java bean, with a getter and setter per field, which
 * callers fill in field by field.
 */
package com.rewtyshs.nvbdgdgs.tersfxhss;

/** A location result: the address, its region code, the coordinates, and state 1 (found) or 0. */
public class LocationInfo {
    private String province;
    private String city;
    private String district;
    private String aoiName;
    private String code;
    /**
     * Latitude and longitude stay 0.0 until they are set, so an unfilled result reads as 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Stays 0, the not-found value, until setState is called.
     */
    private int state;

    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAoiName() { return aoiName; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
