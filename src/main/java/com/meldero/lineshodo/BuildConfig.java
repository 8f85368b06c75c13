package com.meldero.lineshodo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
