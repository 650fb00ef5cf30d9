package com.rallelia.app.artisan;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.rallelia.app.artisan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "android_wandoujia";
    public static final int VERSION_CODE = 2200033;
    public static final String VERSION_NAME = "3.4.1";
    public static final boolean LOG_DEBUG = true;
}
