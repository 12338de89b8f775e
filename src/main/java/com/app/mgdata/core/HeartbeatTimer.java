package com.app.mgdata.core;

import android.os.Handler;

import com.app.mgdata.api.MgDataSdk;

public final class HeartbeatTimer {
    /**
     * Each calling thread gets its own Handler on the main looper. cancelHeartbeat removes only
     * messages posted through the calling thread's handler.
     */
    private static final ThreadLocal<Handler> handlerRef = new HandlerThreadLocal();
    /**
     * 60 s between heartbeats. The next one is scheduled only after the current one is sent.
     */
    private long intervalMillis = 60000L;

    public static void cancelHeartbeat() {
        handlerRef.get().removeMessages(1);
    }

    public static void sendHeartbeat() {
        MgDataSdk.reportHeartbeat();
    }

    public final void scheduleHeartbeat() {
        handlerRef.get().sendMessageDelayed(handlerRef.get().obtainMessage(1, this), this.intervalMillis);
    }
}
