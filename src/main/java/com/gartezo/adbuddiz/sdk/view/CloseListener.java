/*
 * Single-method callback that CloseButtonLayout calls on a close tap.
 */
package com.gartezo.adbuddiz.sdk.view;

public interface CloseListener {

    public abstract void onClose();
}
