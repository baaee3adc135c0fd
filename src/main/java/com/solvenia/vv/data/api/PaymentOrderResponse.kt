package com.solvenia.vv.data.api

data class PaymentOrderResponse(
    val orderNo: String?,
    val status: String?,
    val amount: Double?
)
