package com.app.mgdata.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands every thread the same HeartbeatHandler, bound to the main looper, so heartbeats run on the
 * main thread and any thread can remove them.
 */
final class HandlerThreadLocal extends ThreadLocal<Handler> {
    private Handler handler;

    @Override
    protected final synchronized Handler initialValue() {
        if (handler == null) {
            handler = new HeartbeatHandler(this, Looper.getMainLooper());
        }
        return handler;
    }
}
