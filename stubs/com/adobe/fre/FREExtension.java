/*
 * Stand-in for the AIR runtime's FREExtension: the runtime creates the extension's context.
 */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
