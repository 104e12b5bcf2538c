/*
 * Records one ad impression: toString gives adType/network, such as "interstitial/admob", and
 * events accumulate in call order.
 */
package com.sysafen.adsorb.tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad impression: its type, its network and the events recorded against it.
 */
public class ImpressionTracker
{
    private final String adType;
    private final String network;
    private final List<String> events = new ArrayList<String>();

    public ImpressionTracker(String adType, String network)
    {
        this.adType = adType;
        this.network = network;
    }

    public void addEvent(String event)
    {
        events.add(event);
    }

    public List<String> getEvents()
    {
        // Returns the backing list itself, so callers see later events and any change they make
        // alters the tracker.
        return events;
    }

    @Override
    public String toString()
    {
        return adType + "/" + network;
    }
}
