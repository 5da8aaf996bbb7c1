/*
 * Reports the payment outcome: an order id on success, and nothing on failure.
 */
package com.velvonex.core.callback;

/**
 * 支付回调
 */
public interface PayListener {
    void paySuccess(String velvonexOrderId);

    void payFail();
}
