/*
 * Passes the text to the payment screen's failure handler, but only while the host holds a payment
 * session.
 */
package com.solvenia.vv.service

import com.solvenia.vv.ui.payment.PaymentActivity

/**
 * 将文本结果交给支付页的 onPaymentFailed
 */
class PaymentTextJob(private val host: QuickNoteManager, private val text: String) {
    fun run() {
        val session = host.paymentService
        if (session != null) {
            (session as PaymentActivity).onPaymentFailed(text)
        }
    }
}
