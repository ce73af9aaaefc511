/*
 * Stand-in for the Leyo SDK's build constants.
 */
package com.leyo.sdk;

public class Contants {
    /**
     * The channel this build is published on.
     */
    public static String CHANNEL = "official";
}
