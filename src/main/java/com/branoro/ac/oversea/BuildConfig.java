package com.branoro.ac.oversea;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.branoro.ac.oversea";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_UAT_US";
    public static final String FLAVOR_server = "_UAT";
    public static final String FLAVOR_site = "_US";

    public static final boolean UAT_ENV = true;
    public static final boolean SIT_ENV = false;

    public static final boolean EU_SITE = false;

    public static final boolean LOG_ENABLE = false;
}
