package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's start: the AIR runtime calls it to create the context.
 */
public class TordeTecExtension implements FREExtension {

	@Override
	public void initialize() {

	}

	@Override
	public FREContext createContext(String contextType) {
		// Every context type gets the same context class, because contextType is not read.
		return new TordeTecContext();
	}

	@Override
	public void dispose() {

	}
}
