package com.braletor.lib_billing.common;

/**
 * The game's pay listener; each message is {"code","order_id","message","iap_id"}.
 */
public interface PayListener {
    void paying(String message);

    void payFail(String message);

    void payCancel(String message);
}
