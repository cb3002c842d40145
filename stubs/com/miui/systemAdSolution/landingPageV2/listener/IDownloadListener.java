/*
 * Stand-in for the AIDL callback of the system ad service's landing-page downloads
 * (com.miui.systemAdSolution), which is not on this machine. Its methods are not in the sources;
 * the SDK only passes it through to downloadViaMsa.
 */
package com.miui.systemAdSolution.landingPageV2.listener;

import android.os.IInterface;

public interface IDownloadListener extends IInterface {
}
