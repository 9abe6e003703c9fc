package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (not served). LocationClient reads openGps and
 * scanSpan; the other options are kept only.
 */
public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    boolean openGps;
    int scanSpan;
    String coorType;
    String prodName;
    LocationMode locationMode;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Milliseconds between fixes; below 1000 a single fix per start or requestLocation.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
