/*
 * When the host has a payment session, passes the text and amount to that payment screen's success
 * handler; otherwise it does nothing.
 */
package com.solvenia.vv.service

import com.solvenia.vv.ui.payment.PaymentActivity

/**
 * 将文本与金额交给支付页的 onPaymentSucceeded
 */
class PaymentAmountJob(private val host: QuickNoteManager, private val text: String, private val amount: Double) {
    fun run() {
        val session = host.paymentService
        // The session is cast to PaymentActivity, so a non-null session of another type throws
        // ClassCastException.
        if (session != null) {
            (session as PaymentActivity).onPaymentSucceeded(text, amount.toDouble())
        }
    }
}
