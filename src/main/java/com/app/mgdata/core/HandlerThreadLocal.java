package com.app.mgdata.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Creates one HeartbeatHandler per thread, all bound to the main looper, so heartbeats run on the
 * main thread.
 */
final class HandlerThreadLocal extends ThreadLocal<Handler> {
    @Override
    protected final Handler initialValue() {
        return new HeartbeatHandler(this, Looper.getMainLooper());
    }
}
