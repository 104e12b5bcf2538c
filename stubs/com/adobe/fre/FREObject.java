/*
 * Stand-in for the AIR runtime's FREObject: holds one value passed between ActionScript and Java.
 */
package com.adobe.fre;

/**
 * Wraps one value; a wrong-type getter throws ClassCastException, unlike AIR's
 * FRETypeMismatchException.
 */
public class FREObject {

    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return (String) value;
    }

    public double getAsDouble() {
        return ((Number) value).doubleValue();
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }
}
