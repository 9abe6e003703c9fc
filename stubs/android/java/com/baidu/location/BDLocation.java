package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (com.baidu.location, not served; a device): where and
 * how a LocationClient found the device. The coordinates are those the machine's LocationManager
 * has, not converted to the coordinate type asked for.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** no fix could be had (no provider, no permission) */
    public static final int TypeCriteriaException = 62;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
