// Stand-in for AMap's location SDK (it needs AMap's servers and a device fix): the client's
// options, with the members named as the app calls them. The client keeps them; a one-time last
// known fix answers every mode.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private final boolean[] flags = new boolean[3];
    private long value;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }
    public AMapLocationMode getLocationMode() { return locationMode; }

    public AMapLocationClientOption ぎまままЁまままぎ(boolean flag) { flags[0] = flag; return this; }
    public AMapLocationClientOption ЁЁЁЁЁЁ(boolean flag) { flags[1] = flag; return this; }
    public AMapLocationClientOption ぎЁЁぎㅵぎ(boolean flag) { flags[2] = flag; return this; }
    public AMapLocationClientOption ЁぎЁㅵЁㅵЁま(long value) { this.value = value; return this; }
}
