package app.membership.payment

/** The pay method chosen on the membership screens; value is sent as method= to the cashier. */
enum class PaymentMethod(val value: String) {
    ALIPAY("alipay"),
    WECHAT("wechat")
}
