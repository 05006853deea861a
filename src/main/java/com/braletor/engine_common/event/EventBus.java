package com.braletor.engine_common.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries events between the game and the plug-in: every registered listener gets each event.
 */
public class EventBus {

    public interface EventListener {
        void onEvent(int what, Object obj);
    }

    private static final EventBus sInstance = new EventBus();

    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return sInstance;
    }

    /**
     * A listener already registered is not added twice.
     */
    public void register(EventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Calls every listener at once, on the calling thread.
     */
    public void fireEvent(int what, Object obj) {
        for (EventListener listener : mListeners) {
            listener.onEvent(what, obj);
        }
    }

    public void postEvent(int what) {
        postEvent(what, null);
    }

    /**
     * Hands the event to the main thread.
     */
    public void postEvent(final int what, final Object obj) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fireEvent(what, obj);
            }
        });
    }
}
