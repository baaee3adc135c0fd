/*
 * Holds the created order's number and the URL of its payment page.
 */
package com.solvenia.vv.data.api

data class CreatePaymentResponse(
    val orderNo: String,
    val paymentPageUrl: String
)
