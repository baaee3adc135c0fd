package com.solvenia.vv.service;

/**
 * The payment page's results, reported by the cashier's JS bridge.
 */
public
interface ServiceCallbacks {
    void onPaymentFailed(String errorMessage);

    void onPaymentSucceeded(String orderId, double amount);
}
