// Stand-in for AMap's location SDK (it needs AMap's servers and a device fix): the listener.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
