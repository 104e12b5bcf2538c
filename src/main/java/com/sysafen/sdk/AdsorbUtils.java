package com.sysafen.sdk;

public class AdsorbUtils
{
    /**
     * True when the named class loads, so an optional ad SDK can be called only when the game
     * ships it.
     */
    public static boolean doesClassExist(String className)
    {
        try
        {
            // forName also initializes the class. Only ClassNotFoundException maps to false, so
            // other errors propagate.
            Class.forName(className);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }
}
