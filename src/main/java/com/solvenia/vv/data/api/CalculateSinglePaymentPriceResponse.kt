/*
 * Quoted price with unit and description; both calculation texts may be null.
 */
package com.solvenia.vv.data.api

data class CalculateSinglePaymentPriceResponse(
    val price: Double,
    val unit: String,
    val description: String,
    val calculation: String? = null,
    val priceCalculationDescription: String? = null
)
