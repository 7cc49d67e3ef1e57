package com.zenvavio.qibla;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
