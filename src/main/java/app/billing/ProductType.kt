package app.billing

/**
 * How a product is sold: SUB is a subscription ("subs"), IAP a one-time purchase ("inapp").
 */
enum class ProductType(val value: Int) {
    /**
     * value is this enum's own number, not the store's type string.
     */
    SUB(0),
    IAP(1)
}
