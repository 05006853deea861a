package com.braletor.lib_billing.common.bean;

/**
 * An order created by the game (event 1106), read from JSON with snake_case keys.
 */
public class Order {
    public String iapId;
    public String orderId;
    private String serverId;
    private int realCurrencyAmount;

    public String getOrderId() {
        return orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public int getRealCurrencyAmount() {
        return realCurrencyAmount;
    }
}
