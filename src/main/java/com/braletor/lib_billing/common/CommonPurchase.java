/*
 * Base that a platform's purchase manager extends. initSdk stores the activity, loads
 * PlatformConfig from that activity's assets and registers this object on EventBus, after which
 * every event on the bus reaches onEvent. The setters only store the game's listeners for a
 * subclass to call. Here login, logout and onEvent do nothing and getPermissions returns an empty
 * array, as defaults for a subclass to override.
 */
package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.lib_billing.common.config.PlatformConfig;

/**
 * Base of a platform's purchase manager: keeps the game's activity and listeners and receives the
 * game's events from EventBus.
 */
public abstract class CommonPurchase implements EventBus.EventListener {
    protected Activity mActivity;
    protected LoginListener mLoginListener;
    protected LocalPlatformListener platformListener;
    protected PayListener mPayListener;

    public void setLoginListener(LoginListener loginListener) {
        mLoginListener = loginListener;
    }

    public void setPlatformListener(LocalPlatformListener listener) {
        platformListener = listener;
    }

    public void setPayListener(PayListener payListener) {
        mPayListener = payListener;
    }

    public void initSdk(Activity activity) {
        mActivity = activity;
        // A null activity skips the config load but is still stored, and the object is still
        // registered.
        if (activity != null) {
            PlatformConfig.getInstance().load(activity);
        }
        // register ignores a listener already on the bus, so calling initSdk again does not
        // deliver each event twice.
        EventBus.getInstance().register(this);
    }

    public void login() {
    }

    public void logout() {
    }

    @Override
    public void onEvent(int what, Object obj) {
    }

    public String[] getPermissions() {
        return new String[0];
    }
}
