// Stand-in for AMap's location SDK (it needs AMap's servers and a device fix): one result.
package com.amap.api.location;

/** A location result: error code 0 with the fix and its address, or an error code alone. */
public class AMapLocation {
    /** No fix is known on this device. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    int errorCode;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String poiName;
    String aoiName;
    String adCode;

    public int getErrorCode() { return errorCode; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getPoiName() { return poiName; }
    public String getAoiName() { return aoiName; }
    public String getAdCode() { return adCode; }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", latitude=" + latitude + ", longitude=" + longitude
                + ", province=" + province + ", city=" + city + ", district=" + district + ", adCode=" + adCode + "}";
    }
}
