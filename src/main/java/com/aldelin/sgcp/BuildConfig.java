package com.aldelin.sgcp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.loudi.sgcp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "loudi_mobile";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.2.7";
}
