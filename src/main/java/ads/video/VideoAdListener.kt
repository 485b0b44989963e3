package ads.video

/**
 * What an ad tells its caller; key names the ad or the reason ("notImpression" when the interval
 * rule skipped the ad).
 */
interface VideoAdListener {
    fun onAdClosed(key: String)
    fun onReward(key: String)
    fun onAdStarted(key: String)
    /**
     * Called when an ad was ready but could not be displayed.
     */
    fun onShowFailed()
}
