package com.quabebex.emisafelockapp.comp;

import android.os.RemoteException;

/**
 * Event callback for when the Service Connected and AIDL interface converted.
 *
 * @param <T> object type for specific service callback from AIDL
 */
public interface OnServiceConnectedListener<T> {
    /**
     * Callback of when Service will be connected and converted to the
     * linked interface.
     *
     * @param service - converted service type with AIDL
     * @throws RemoteException callback can fail if caller is no longer running
     */
    public void onServiceConnected(T service) throws RemoteException;
}
