package com.telteza.nxvideoplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
