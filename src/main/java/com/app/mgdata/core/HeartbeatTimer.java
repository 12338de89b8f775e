package com.app.mgdata.core;

import android.os.Handler;

import com.app.mgdata.api.MgDataSdk;

public final class HeartbeatTimer {
    /**
     * Every calling thread gets the same Handler on the main looper, so cancelHeartbeat removes the
     * pending heartbeat whichever thread calls it.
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
