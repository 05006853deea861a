/*
 * Plays the game's part for the tests. It implements all three listener interfaces and
 * EventBus.EventListener and hands itself to a fresh TencentPurchaseManager. Listener calls are
 * recorded in order as strings in calls, plugin events by code in events, and both are printed
 * when print is set. Tests drive the manager through send and manager, then inspect calls and
 * events, and must call close afterwards.
 */
package com.braletor.bill;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.lib_billing.common.LocalPlatformListener;
import com.braletor.lib_billing.common.LoginListener;
import com.braletor.lib_billing.common.PayListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's part, as the game joins the plug-in: creates the manager, hands in its listeners,
 * listens on EventBus and calls initSdk. Records (and may print) what comes back.
 */
class RecordingGame implements LoginListener, LocalPlatformListener, PayListener, EventBus.EventListener {
    /** The codes that the plug-in sends to the game. */
    private static final List<Integer> PLUGIN_EVENTS = Arrays.asList(-5000, 1100, 1102, 1103, 1104);

    final TencentPurchaseManager manager = new TencentPurchaseManager();
    /** The listener calls, in order; the events go to {@link #events}. */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the last object per code, since a repeat put replaces it; synchronized so it can
     * be read while another thread adds to it.
     */
    final Map<Integer, Object> events = Collections.synchronizedMap(new HashMap<>());
    private final boolean print;

    RecordingGame(Activity activity, boolean print) {
        this.print = print;
        // Listeners are set and the game registered before initSdk, so any event or callback that
        // initSdk triggers already reaches this object.
        manager.setLoginListener(this);
        manager.setPlatformListener(this);
        manager.setPayListener(this);
        EventBus.getInstance().register(this);
        manager.initSdk(activity);
    }

    /**
     * fireEvent runs every registered listener on this thread before returning, so whatever they
     * do synchronously is done when send returns; events sent with postEvent still wait for the
     * main looper.
     */
    void send(int what, Object obj) {
        EventBus.getInstance().fireEvent(what, obj);
    }

    void close() {
        // Without this, events of a later test on the shared bus would still reach this game and
        // its manager.
        EventBus.getInstance().unregister(this);
        EventBus.getInstance().unregister(manager);
    }

    private void record(String call) {
        calls.add(call);
        if (print) {
            System.out.println(call);
        }
    }

    @Override
    public void onEvent(int what, Object obj) {
        // The game also receives the codes it sends itself, such as 1106 or -10; the filter keeps
        // only codes that come from the plugin.
        if (PLUGIN_EVENTS.contains(what)) {
            events.put(what, obj);
            if (print) {
                System.out.println("event " + what + " " + obj);
            }
        }
    }

    @Override
    public void loginSuccess(String userId, String userName, int accountType, String openId, String token,
                             String extInfo) {
        // accountType, openId, token and extInfo joined by spaces, with a null written as null;
        // userId and userName are left out of the record.
        record("loginSuccess " + accountType + " " + openId + " " + token + " " + extInfo);
    }

    @Override
    public void onLoginCancel() {
        record("onLoginCancel");
    }

    @Override
    public void onLoginError(String message) {
        record("onLoginError " + message);
    }

    @Override
    public void onLogoutSuccess() {
        record("onLogoutSuccess");
    }

    @Override
    public void onLogoutError(String message) {
        record("onLogoutError " + message);
    }

    @Override
    public void paying(String message) {
        record("paying " + message);
    }

    @Override
    public void payFail(String message) {
        record("payFail " + message);
    }

    @Override
    public void payCancel(String message) {
        record("payCancel " + message);
    }
}
