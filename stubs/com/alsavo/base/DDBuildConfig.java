package com.alsavo.base;

/**
 * Stand-in for the app framework's build constants.
 */
public class DDBuildConfig {
    public static boolean DEBUG = false;
}
