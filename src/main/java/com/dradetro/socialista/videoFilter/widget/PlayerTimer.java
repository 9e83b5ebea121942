package com.dradetro.socialista.videoFilter.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Calls Callback.onTick on the main thread every 100 ms between start() and stop(), with the
 * milliseconds since start(). Each tick is message 0.
 */
public class PlayerTimer extends Handler {
    private static final long INTERVAL_MS = 100;
    private Callback callback;
    private long startTimeMs;
    private boolean running = false;

    public PlayerTimer() {
        super(Looper.getMainLooper());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        running = true;
        startTimeMs = SystemClock.elapsedRealtime();
        removeMessages(0);
        sendEmptyMessage(0);
    }

    public void stop() {
        running = false;
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (callback != null) {
            callback.onTick(SystemClock.elapsedRealtime() - startTimeMs);
        }
        sendEmptyMessageDelayed(0, INTERVAL_MS);
    }

    public interface Callback {
        void onTick(long timeMs);
    }
}
