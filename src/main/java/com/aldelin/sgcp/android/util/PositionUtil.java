/*
 * Converts GCJ-02 coordinates to WGS-84 by subtracting the shift that the GCJ-02 series produce at
 * that point, converted from meters on the Krasovsky ellipsoid into degrees.
 */
package com.aldelin.sgcp.android.util;

/**
 * 坐标系转换：GCJ-02（国测局坐标，高德定位给出）与 WGS-84（GPS坐标）
 */
public class PositionUtil {
    /** 克拉索夫斯基椭球长半轴 */
    private static final double A = 6378245.0;
    /** 椭球第一偏心率的平方 */
    private static final double EE = 0.00669342162296594323;

    /**
     * GCJ-02 转 WGS-84
     *
     * @return {纬度, 经度}
     */
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        // Single pass: the shift is evaluated at the GCJ-02 input rather than at the unknown
        // WGS-84 point, so the result is an approximation that is not refined further.
        double[] offset = offset(lat, lon);
        return new double[]{lat - offset[0], lon - offset[1]};
    }

    /** 在(lat, lon)处 GCJ-02 相对 WGS-84 的偏移 {纬度差, 经度差} */
    private static double[] offset(double lat, double lon) {
        // Both series take the point relative to 105°E, 35°N. For example, lat 39.9, lon 116.4
        // gives x = 11.4 and y = 4.9.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Meters become degrees by dividing by π/180 times the local radius: the meridian radius
        // a(1−e²)/(1−e²sin²φ)^1.5 for latitude, and a·cosφ/√(1−e²sin²φ) for longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
