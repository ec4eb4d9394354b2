package com.sdk.common;

/**
 * Global settings of the com.sdk packages.
 */
public class SdkSettings {
    public static boolean debugEnabled = false;

    // Address MobileProber pings through the cellular network.
    public static String probeUrl = "http://connectivitycheck.gstatic.com/generate_204";
}
