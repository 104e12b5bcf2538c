/*
 * Orientation enum with two values, PORT and LAND.
 */
package com.gartezo.adbuddiz.sdk.model;

public enum ABOrientation {
    PORT, LAND
}
