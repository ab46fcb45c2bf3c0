package com.quabebex.emisafelockapp.comp;

import android.os.IBinder;

/**
 * Helper interface for converting service IBinder to a specific service
 * interface.
 *
 * @param <T> linked interface to a specific service
 */
public interface ServiceInterfaceConverter<T> {
    /**
     * Turns the raw binder from a bound service into the typed interface T that listeners receive.
     */
    public T convert(IBinder service);
}
