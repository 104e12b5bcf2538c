/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.gartezo.adbuddiz.sdk.util.device;

class DeviceHolder {
}
