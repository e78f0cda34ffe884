package com.zalvovel.offlinemap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
