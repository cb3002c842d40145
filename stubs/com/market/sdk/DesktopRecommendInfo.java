/*
 * Stand-in for the market SDK's desktop recommendation result (com.market.sdk.DesktopRecommendInfo);
 * the market app that fills it is not to be had here, so it holds nothing.
 */
package com.market.sdk;

public class DesktopRecommendInfo {
}
