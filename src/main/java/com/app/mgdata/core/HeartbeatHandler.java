/*
 * Main-looper handler that drives the heartbeat. Each message with what 1 that carries a
 * HeartbeatTimer sends one heartbeat event and then has that timer post the next one, so
 * heartbeats repeat until cancelHeartbeat removes the pending message.
 */
package com.app.mgdata.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class HeartbeatHandler extends Handler {
    HeartbeatHandler(HandlerThreadLocal handlerThreadLocal, Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1 && message.obj != null) {
            HeartbeatTimer.sendHeartbeat();
            ((HeartbeatTimer) message.obj).scheduleHeartbeat();
        }
    }
}
