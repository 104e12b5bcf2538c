/*
 * Stand-in for the old Google Ads SDK's request.
 */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode { NO_FILL }
}
