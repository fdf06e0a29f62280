package com.lanrotor.econnection;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
