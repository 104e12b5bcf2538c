/*
 * Empty package-private class with no members or behavior.
 */
package com.gartezo.adbuddiz.sdk;

class ErrorSwitchMap {
}
