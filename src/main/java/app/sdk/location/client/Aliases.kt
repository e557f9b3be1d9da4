package app.sdk.location.client

// The location client and its listener (AMap's, replaced in stubs/).
typealias BaseFragment = com.amap.api.location.AMapLocationClient
typealias LocationCallback = com.amap.api.location.AMapLocationListener
