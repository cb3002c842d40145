/*
 * Stand-in for the AIDL interface of the system ad service's landing-page service
 * (com.miui.systemAdSolution, action miui.intent.action.ad.LANDING_PAGE_SERVICEV2), which is not on
 * this machine: it downloads an app or opens a deeplink on the SDK's behalf.
 */
package com.miui.systemAdSolution.landingPageV2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;

public interface ILandingPageServiceV2 extends IInterface {
    boolean downloadViaMsa(IDownloadListener listener, String url, String fileName, String packageName,
                           int flag, String thirdPartyId) throws RemoteException;

    boolean cancelDownload(String url) throws RemoteException;

    boolean handleDeeplinkViaMsa(String thirdPartyId, String packageName, String deeplink) throws RemoteException;

    abstract class Stub extends Binder implements ILandingPageServiceV2 {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The in-process implementation behind the binder, or null: the service's wire format is
         * not known, so a binder from another process yields no interface and callers fall back.
         */
        public static ILandingPageServiceV2 asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILandingPageServiceV2 ? (ILandingPageServiceV2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
