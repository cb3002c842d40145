/*
 * Stand-in for the maker's market SDK entry point (com.market.sdk.MarketManager), which talks to the
 * market app's service; that SDK and app are not to be had here. It hands out the one float-card
 * manager stand-in.
 */
package com.market.sdk;

public class MarketManager {
    private static final MarketManager MANAGER = new MarketManager();
    private final FloatCardManager mFloatCardManager = new FloatCardManager();

    public static MarketManager getManager() {
        return MANAGER;
    }

    public FloatCardManager getFloatCardManager() {
        return mFloatCardManager;
    }
}
