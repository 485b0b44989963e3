package app.billing

/**
 * Told once a purchase or a restore ends.
 */
interface BillingListener {
    /**
     * status reports how the purchase or restore ended.
     */
    fun onPurchaseResult(status: Boolean)
}
