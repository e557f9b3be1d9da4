// Stand-in for AMap's location SDK (it needs AMap's servers and a device fix): the client. It
// takes the fix from Android's LocationManager (the newest last known location of any provider)
// and the address from Android's Geocoder; Android has no region code, so the address's postal
// code stands as the adcode; a field it has no value for is empty text. No fix gives an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    /** The client's one Geocoder, so that a run can set its answers (Robolectric's ShadowGeocoder). */
    public final Geocoder geocoder;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        geocoder = new Geocoder(this.context, Locale.CHINA);
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    /** Delivers one result to the listener on the main thread, unless stopped before. */
    public void startLocation() {
        handler.post(() -> {
            if (listener != null) listener.onLocationChanged(locate());
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("MissingPermission")
    private AMapLocation locate() {
        AMapLocation result = new AMapLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) fix = last;
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            return result;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        try {
            List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.province = text(address.getAdminArea());
                result.city = text(address.getLocality());
                result.district = text(address.getSubLocality());
                result.aoiName = text(address.getFeatureName());
                result.poiName = text(address.getPremises());
                result.adCode = text(address.getPostalCode());
            }
        } catch (Exception e) {
            result.adCode = null;
        }
        return result;
    }

    /** An address field the Geocoder has no value for is handed on as empty text. */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
