package com.app.mgdata.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities and tells its listeners when the app comes to the front (the count
 * leaves 0) or goes to the back (the count returns to 0).
 */
public final class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static ForegroundMonitor instance;
    public final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedCount;

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * One monitor per process; a new Application object (a new process) starts it counting anew.
     */
    public static synchronized ForegroundMonitor install(Application app) {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        if (instance.application != app) {
            instance.application = app;
            instance.startedCount = 0;
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (ForegroundListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
