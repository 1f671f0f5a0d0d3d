package com.garnevex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
