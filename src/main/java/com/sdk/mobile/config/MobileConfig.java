package com.sdk.mobile.config;

/**
 * Config of one mobile loader.
 */
public class MobileConfig {
}
