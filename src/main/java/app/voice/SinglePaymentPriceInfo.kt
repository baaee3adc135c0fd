/*
 * Holds the payment price and optional description, with a custom hash and string form.
 */
package app.voice

data class SinglePaymentPriceInfo(
    val priceCalculationDescription: String?,
    val price: Double
) {
    /**
     * A null description adds 0 to price.hashCode() * 31.
     */
    override fun hashCode(): Int =
        price.hashCode() * 31 + (priceCalculationDescription?.hashCode() ?: 0)

    override fun toString(): String =
        "SinglePaymentPriceInfo(price=$price, priceCalculationDescription=$priceCalculationDescription)"
}
