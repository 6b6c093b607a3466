package com.milelix.onetoolbox;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
