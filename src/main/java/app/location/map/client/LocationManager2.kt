/*
 * Wraps an AMap location client in a lazily created singleton that delivers one location fix per
 * request. setListener stores the caller's listener and restarts the client. The SDK then invokes
 * locationListener, which copies the result into the shared LocationInfo, passes it to the
 * listener and stops the client. The client and its options are built in the constructor, so they
 * exist before setListener can run.
 */
package app.location.map.client

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.rewtyshs.nvbdgdgs.tersfxhss.LocationInfo
import com.vvdsse.tersgsh.bvhsjhs.J

class LocationManager2 private constructor() {
    lateinit var mLocationClient:AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    /**
     * Only one listener is held; each setListener call replaces the previous one.
     */
    private var listener: LocationListener ?=null
    /**
     * One LocationInfo is reused for every result, so fields a callback doesn't set keep their
     * earlier values, and listeners always get this same object.
     */
    private var locationInfo : LocationInfo = LocationInfo()
    companion object{
        // Synchronized lazy init means the constructor, and so setupClient, runs once even if
        // several threads read instance first.
        val instance : LocationManager2 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            LocationManager2()
        }
    }
    interface LocationListener{
        fun onLocationResult(locationInfo : LocationInfo)
    }
    /**
     * State 1 marks a usable fix, state 0 a failed one. For example, a nonzero error code sets
     * only state 0, and city, coordinates and code keep the previous fix's values.
     */
    private val locationListener: AMapLocationListener = AMapLocationListener{
        if (null != it) {
            if (it.getErrorCode() == 0) {
                Log.e("123:","province:" + it.getProvince()+"=city:" + it.getCity()+"=district" + it.getDistrict())
                Log.e("123:","poiName:" +  it.getPoiName()+"=aoiName:" + it.getAoiName())
                Log.e("123:","amapLocation:" + it)
                // An empty adcode counts as a failure even when the error code is 0.
                if (TextUtils.isEmpty(it.getAdCode())) {
                    locationInfo.setState(0)
                }else{
                    // A city matching either literal gets a fixed code instead of the SDK adcode,
                    // and province, district and aoiName are left untouched.
                    if (it.getCity()!!.contains("香港")){
                        locationInfo.setCity(it.getCity())
                        locationInfo.setState(1)
                        locationInfo.setCode("810000")
                        locationInfo.setLatitude(it.getLatitude())
                        locationInfo.setLongitude(it.getLongitude())
                    }else if (it.getCity()!!.contains("澳门")){
                        locationInfo.setCity(it.getCity())
                        locationInfo.setState(1)
                        locationInfo.setCode("820000")
                        locationInfo.setLatitude(it.getLatitude())
                        locationInfo.setLongitude(it.getLongitude())
                    } else{
                        locationInfo.setProvince(it.getProvince())
                        locationInfo.setCity(it.getCity())
                        locationInfo.setDistrict(it.getDistrict())
                        locationInfo.setAoiName(it.getAoiName())
                        locationInfo.setLatitude(it.getLatitude())
                        locationInfo.setLongitude(it.getLongitude())
                        locationInfo.setState(1)
                        locationInfo.setCode(it.getAdCode())
                    }
                }

            }else{
                locationInfo.setState(0)
            }
            // The listener hears every non-null result, success or failure.
            listener?.run {
                onLocationResult(locationInfo)
            }
        }
        // Stopping after each callback makes every request one-shot, so a later fix needs another
        // setListener call.
        if (null != mLocationClient){
            mLocationClient.stopLocation()
        }
    }
    init {
        setupClient()
    }
    /**
     * Calling this again builds a new client without stopping the old one.
     */
    fun setupClient(){
        mLocationClient = AMapLocationClient(J.getContext())
        mLocationClient.setLocationListener(locationListener)
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mLocationOption.ぎまままЁまままぎ(true)
        mLocationOption.ЁЁЁЁЁЁ(true)
        mLocationOption.ぎЁЁぎㅵぎ(true)
        mLocationOption.ЁぎЁㅵЁㅵЁま(10000)
        mLocationClient.setLocationOption(mLocationOption)
    }

    fun setListener(listener: LocationListener){
        if (null != mLocationClient){
            this.listener = listener
            // Stopping before starting restarts any request already running, so the newly set
            // listener gets a fresh fix.
            mLocationClient.stopLocation()
            mLocationClient.startLocation()

        }
    }
}
