package com.ixroza.zvGrandeGuerre;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
