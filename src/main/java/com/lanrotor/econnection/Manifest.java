/*
 * Holds the JPush message permission name as a string constant.
 */
package com.lanrotor.econnection;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lanrotor.glocalme.permission.JPUSH_MESSAGE";
    }
}
