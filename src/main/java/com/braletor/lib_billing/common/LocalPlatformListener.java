package com.braletor.lib_billing.common;

/**
 * The game's listener for the platform's login and logout outcomes.
 */
public interface LocalPlatformListener {
    void onLoginCancel();

    void onLoginError(String message);

    void onLogoutSuccess();

    void onLogoutError(String message);
}
