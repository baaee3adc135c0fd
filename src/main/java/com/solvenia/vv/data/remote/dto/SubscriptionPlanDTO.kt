/*
 * Holds one subscription plan together with its feature rows and its pricing options, each priced
 * with exact BigDecimal amounts.
 */
package com.solvenia.vv.data.remote.dto

import java.math.BigDecimal

/**
 * 订阅套餐DTO
 */
data class SubscriptionPlanDTO(
    val memberType: String,
    val name: String,
    val description: String,
    val features: List<PlanFeature>,
    val pricingOptions: List<PricingOption>,
    val isRecommended: Boolean
) {
    /**
     * One feature row whose value is kept as text alongside an available flag.
     */
    data class PlanFeature(
        val name: String,
        val value: String,
        val available: Boolean
    )

    /**
     * Price and originalPrice are BigDecimal, so amounts stay exact; discount is an optional label
     * that may be null.
     */
    data class PricingOption(
        val paymentType: String,
        val price: BigDecimal,
        val originalPrice: BigDecimal,
        val discount: String?
    )
}
