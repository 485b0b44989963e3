/*
 * Shows a purchase screen: a looping video from a raw resource plays behind three PurchaseView
 * rows, which are filled from the yearly, monthly and lifetime items of the app config. Taps go
 * through ClickListener, whose type code routes rows 1 to 3 to highlightItem and the continue
 * button to selectItem, so a row is only bought when continue is pressed. selectedItem is the
 * state those two share, and the tracking calls read skuList at selectedItem - 1, which relies on
 * skuList holding the items in row order. onPurchaseResult stores the VIP flag, and the player
 * follows onResume, onPause and onDestroy.
 */
package com.pellarex.vfx.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.billing.BillingActivity
import app.billing.ProductDetails
import app.core.prefs.SharedPrefsStore
import app.core.tracking.TrackerHolder
import app.res.ViewIds
import app.media.Analytics
import app.media.isFirstLaunch
import app.media.isVip
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.ui.views.PurchaseView
import unnamed.VipClickListener

/**
 * Overrides onPurchaseResult from BillingActivity to record the outcome and leave the screen on
 * success.
 */
class GetVipActivity : BillingActivity() {

    /**
     * Built in onCreate and released in onDestroy. It is nullable, so the lifecycle callbacks
     * reach it through safe calls.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Numbered 1 to 3 like pv_item_1..pv_item_3. It starts at 1 to match highlightItem(1) in
     * onCreate. A tap on an item (highlightItem) and selectItem assign it.
     */
    var selectedItem = 1

    /**
     * Filled in onCreate in yearly, monthly, lifetime order, and any item the config lacks is
     * skipped. With all three present, index selectedItem - 1 maps row 1 to yearly, row 2 to
     * monthly and row 3 to lifetime.
     */
    val skuList = ArrayList<ProductDetails>()

    companion object {
        // Puts fromWhere under the extra key from_where before launching the screen.
        fun start(ctx: Context, fromWhere: String) {
            ctx.startActivity(
                Intent(ctx, GetVipActivity::class.java).apply {
                    putExtra("from_where", fromWhere)
                }
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.initialize(this)
        setContentView(R.layout.activity_get_vip)
        skuList.let {
            // A null config or a null iap_config leaves skuList empty.
            val iap = AppConfigManager.appConfigBean?.iap_config
            iap?.yearlyItem?.let { yearly ->
                it.add(yearly)
            }
            iap?.monthlyItem?.let { monthly ->
                it.add(monthly)
            }
            iap?.lifetimeItem?.let { lifetime ->
                it.add(lifetime)
            }
        }

        player = SimpleExoPlayer.Builder(this).build()
        val videoVip = findViewById<PlayerView>(ViewIds.video_vip)
        // Inside apply, player names the PlayerView's own property, so the activity's field has to
        // be reached through this@GetVipActivity.
        videoVip.apply {
            player = this@GetVipActivity.player
        }
        // The same playWhenReady true/false pair is set again in onResume and onPause, so the video
        // follows the screen's visibility.
        player?.repeatMode = Player.REPEAT_MODE_ALL
        player?.playWhenReady = true
        val rawDataSource = RawResourceDataSource(this)
        // The rawresource URI carries the resource id of vip_video. Opening the
        // RawResourceDataSource resolves it and sets its uri, which the !! below depends on.
        val uri = Uri.parse("rawresource:///${R.raw.vip_video}")
        rawDataSource.open(DataSpec(uri))
        //dataSourceFactory
        val userAgent = Util.getUserAgent(this, "ExoTest")
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        // DefaultDataSourceFactory accepts the rawresource scheme, so the progressive source reads
        // the clip packaged with the app.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(rawDataSource.uri!!)

        player?.prepare(mediaSource)

        val item1 = AppConfigManager.appConfigBean?.iap_config?.yearlyItem
        val item2 = AppConfigManager.appConfigBean?.iap_config?.monthlyItem
        val item3 = AppConfigManager.appConfigBean?.iap_config?.lifetimeItem
        // Rows 1 and 3 get a tag drawable and a subtitle, while row 2 gets only a title. A missing
        // config item leaves the title blank and skuBean null.
        findViewById<PurchaseView>(ViewIds.pv_item_1).apply {
            this.tagId = R.drawable.ic_hot
            this.title = item1?.title ?: ""
            this.subTitle = item1?.description ?: ""
            this.skuBean = item1
        }
        findViewById<PurchaseView>(ViewIds.pv_item_2).apply {
            this.title = item2?.title ?: ""
            this.skuBean = item2
        }
        findViewById<PurchaseView>(ViewIds.pv_item_3).apply {
            this.tagId = R.drawable.ic_best_value
            this.title = item3?.title ?: ""
            this.subTitle = item3?.description ?: ""
            this.skuBean = item3
        }
        findViewById<TextView>(ViewIds.tv_title).apply {
            // The gradient runs vertically from y 0 to the text size, shading each line of the
            // title from the first color at the top to the second at the bottom. CLAMP repeats the
            // end color past that height.
            val shader = LinearGradient(
                0f, 0f, 0f, paint.textSize,
                Color.parseColor("#ffb91c"),
                Color.parseColor("#ffea14"),
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
        }

        //初始化选中item1
        findViewById<TextView>(ViewIds.tv_title).invalidate()
        // Row 1 starts checked, so continue buys the yearly row until another row is tapped.
        highlightItem(1)

        //设置列表点击监听器
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener(ClickListener(0, this))
        findViewById<PurchaseView>(ViewIds.pv_item_1).setOnClickListener(ClickListener(1, this))
        findViewById<PurchaseView>(ViewIds.pv_item_2).setOnClickListener(ClickListener(2, this))
        findViewById<PurchaseView>(ViewIds.pv_item_3).setOnClickListener(ClickListener(3, this))
        findViewById<TextView>(ViewIds.tv_terms).setOnClickListener(ClickListener(4, this))
        findViewById<TextView>(ViewIds.tv_policy).setOnClickListener(ClickListener(5, this))
        findViewById<TextView>(ViewIds.tv_restore).setOnClickListener(ClickListener(6, this))
        findViewById<Button>(ViewIds.btn_continue).setOnClickListener(ClickListener(7, this))


        // The flag is cleared the first time this screen is shown, so later reads of
        // isFirstLaunch see false.
        if (SharedPrefsStore.isFirstLaunch) {
            SharedPrefsStore.isFirstLaunch = false
        }

        // 购买页展示事件
        TrackerHolder.tracker?.track("PurchaseShow", hashMapOf(
            "fromWhere" to fromWhere
        ))
    }


    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    /**
     * Tracks ExitPurchase after the default back handling. The close icon also routes here through
     * type 0, so both ways out send the same event.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        TrackerHolder.tracker?.track("ExitPurchase", hashMapOf("fromWhere" to fromWhere))
        finish()
    }


    /**
     * Sets selectedItem and asks the matching row's PurchaseView to buy its skuBean. When skuBean
     * is null, the type falls back to 0 for rows 1 and 2 and to 1 for row 3.
     */
    fun selectItem(item: Int) {
        selectedItem = item
        when (item) {
            1 -> {
                findViewById<PurchaseView>(ViewIds.pv_item_1).apply {
                    purchaseItem(skuBean, skuBean?.type ?: 0)
                }
            }
            2 -> {
                findViewById<PurchaseView>(ViewIds.pv_item_2).apply {
                    purchaseItem(skuBean, skuBean?.type ?: 0)
                }
            }
            3 -> {
                findViewById<PurchaseView>(ViewIds.pv_item_3).apply {
                    purchaseItem(skuBean, skuBean?.type ?: 1)
                }
            }
        }
        // The product id comes from skuList at selectedItem - 1. For row 2 that is index 1, the
        // monthly item when all three are configured.
        TrackerHolder.tracker?.track(
            "PurchaseProduct",
            hashMapOf(
                "type" to (skuList[selectedItem - 1].productId ?: "unknown"),
                "fromWhere" to fromWhere
            )
        )
    }

    /**
     * Unchecks all three rows, then checks only the one matching item. Exactly one stays checked
     * for 1 to 3, and none for any other value.
     */
    fun highlightItem(item: Int) {
        selectedItem = item

        val imgOne = findViewById<PurchaseView>(ViewIds.pv_item_1).apply { setChecked(false) }
        val imgTwo = findViewById<PurchaseView>(ViewIds.pv_item_2).apply { setChecked(false) }
        val imgThree = findViewById<PurchaseView>(ViewIds.pv_item_3).apply { setChecked(false) }

        when (item) {
            1 -> {
                imgOne?.setChecked(true)
            }
            2 -> {
                imgTwo?.setChecked(true)

            }
            3 -> {
                imgThree?.setChecked(true)
            }
        }
    }

    /**
     * Restore hands code 6 and a null view to VipClickListener.
     */
    fun queryRestoredPayment() = VipClickListener(6, this).onClick(null)

    /**
     * Stores status as the VIP flag whatever the outcome. On success it tracks the bought row's
     * product id, releases the player and finishes. On failure it passes purchase_failed_tips to
     * Analytics.showToast and leaves the screen open.
     */
    override fun onPurchaseResult(status: Boolean) {
        SharedPrefsStore.isVip = status
        if (status) {
            TrackerHolder.tracker?.track(
                "PurchaseProductSuccess",
                hashMapOf(
                    "type" to (skuList[selectedItem - 1].productId ?: "unknown"),
                    "fromWhere" to fromWhere
                )
            )

            //release
            player?.release()
            Analytics.showToast(this, R.string.purchase_success_tips)
            finish()
        } else {
            Analytics.showToast(this, R.string.purchase_failed_tips)
        }

    }
}

/** 点击事件 */
class ClickListener(private val type: Int, private val activity: GetVipActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                activity.onBackPressed()
            }
            1 -> {
                activity.highlightItem(1)
            }
            2 -> {
                activity.highlightItem(2)
            }
            3 -> {
                activity.highlightItem(3)
            }
            4 -> {
                // Terms and policy open the URLs held in Web through Analytics.openUrl, without
                // leaving this screen's state changed.
                Analytics.openUrl(activity, Web.TERMS_OF_SERVICE_URL)
            }
            5 -> {
                Analytics.openUrl(activity, Web.PRIVACY_AND_POLICY_URL)
            }
            6 -> {
                activity.queryRestoredPayment()
            }
            7 -> {
                // Passes the current selection back in, so the last highlighted row is bought, or
                // row 1 if no row was tapped.
                activity.selectItem(activity.selectedItem)
            }
        }
    }

}
