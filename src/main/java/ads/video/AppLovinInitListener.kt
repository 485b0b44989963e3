/*
 * Once the AppLovin SDK has initialized, stores the activity in VideoAdManager and starts loading
 * every ad in its placementMap.
 */
package ads.video

import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration

class AppLovinInitListener(val activity: Activity) : AppLovinSdk.SdkInitializationListener{
    override fun onSdkInitialized(config: AppLovinSdkConfiguration?) {
        VideoAdManager.activity = activity
        for (value in VideoAdManager.placementMap.values) {
            value.loadAd(activity)
        }
    }
}
