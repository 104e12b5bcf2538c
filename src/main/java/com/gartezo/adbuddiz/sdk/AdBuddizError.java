package com.gartezo.adbuddiz.sdk;

/**
 * Why an ad could not be shown.
 */
public enum AdBuddizError {
}
