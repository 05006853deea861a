package com.braletor.lib_billing.common;

/**
 * The game's login listener: told of a signed-in user.
 */
public interface LoginListener {
    void loginSuccess(String userId, String userName, int accountType, String openId, String token, String extInfo);
}
