package com.miui.zeus.mimo.sdk.utils.clientinfo;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The two calls of the system advertising-ID service that AdvertisingIdHelper makes.
 */
public interface AdvertisingIdInterface extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException;
}
