/*
 * Shows the effect list, giving each row a thumbnail and one of four badge states: none, lock,
 * download, or a progress ring while the name is in EffectPaths.activeEffects. Each bind tags the
 * row with the effect name. The download consumers compare that tag before touching a view, so
 * results for a row that has since been rebound are dropped. isLocked and isDownloaded are public
 * so those consumers can recheck state through EffectViewHolder.effectAdapter after a download
 * ends.
 */
package app.effects.ui

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.media.cache.EffectPaths
import app.core.prefs.SharedPrefsStore
import app.media.isVip
import app.res.ViewIds
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.CommonApplication
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.views.ChrysanthemumLoadingView

/**
 * 视频特效列表适配器
 * 用于展示特效列表，并显示特效的锁定、下载状态
 */
class EffectAdapter(var source: ArrayList<VideoEffect>) :
    RecyclerView.Adapter<EffectAdapter.EffectViewHolder>() {

    // 特效点击回调
    var onEffectClick: ((selectedEffect: VideoEffect) -> Unit)? = null

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        // Items flagged isWantMoreEffect are left unbound here: no tag, thumbnail or listener is
        // set on them.
        if (source[position].isWantMoreEffect) return
        val itemEffect = source[position]
        holder.itemView.apply {
            tag = itemEffect.effectName
            Log.d("EffectAdapter", "bind")

            // 1. 加载特效预览图 (模式 2 以 GIF 加载封面，否则加载图标)
            val thumbSize = findViewById<ImageView>(ViewIds.iv_gif).width
            // Mode 2 decodes coverUrl as an animated GIF, and every other mode loads the static
            // iconUrl. Both are sized to the image view's current width in both dimensions.
            if (CommonApplication.mode == 2) {
                Glide.with(context).asGif()
                    .load(itemEffect.coverUrl)
                    .placeholder(R.drawable.ic_effect_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(thumbSize, thumbSize)
                    .into(findViewById<ImageView>(ViewIds.iv_gif))
            } else {
                Glide.with(context).load(itemEffect.iconUrl)
                    .placeholder(R.drawable.ic_effect_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(thumbSize, thumbSize)
                    .into(findViewById<ImageView>(ViewIds.iv_gif))
            }

            // 2. 核心状态判断：是否已下载且有权使用
            // The progress ring shows only while this effect downloads, below.
            findViewById<ChrysanthemumLoadingView>(ViewIds.progress_view).visibility = View.GONE
            // Example: price 0, not VIP, not unlocked, file present. This test fails, the name
            // isn't active, isLocked is false, and the isDownloaded branch below hides the badge.
            if (isDownloaded(itemEffect) && (VideoEffect.isUnlocked(itemEffect.effectName) ||
                        SharedPrefsStore.isVip)
            ) {
                findViewById<ImageView>(ViewIds.iv_download).visibility = View.GONE
            } else {
                // 特效文件未下载或未解锁
                if (!EffectPaths.activeEffects.contains(itemEffect.effectName)) {
                    findViewById<ImageView>(ViewIds.iv_download).visibility = View.VISIBLE
                    // Lock wins over download: a paid, locked effect shows the lock even when its
                    // file is already on disk.
                    if (isLocked(itemEffect)) {
                        // 展示锁定状态
                        findViewById<ImageView>(ViewIds.iv_download).setImageResource(R.drawable.ic_lock)
                    } else if (isDownloaded(itemEffect)) {
                        // 文件已存在，隐藏下载图标
                        findViewById<ImageView>(ViewIds.iv_download).visibility = View.GONE
                    } else {
                        // 文件未下载，展示下载按钮
                        findViewById<ImageView>(ViewIds.iv_download).setImageResource(R.drawable.ic_effect_download)
                    }
                } else {
                    // 正在下载中，隐藏下载图标，展示进度圈
                    findViewById<ImageView>(ViewIds.iv_download).visibility = View.GONE
                    // An active name means a download is in flight; EffectDownloadConsumer and
                    // EffectDownloadErrorConsumer hide this ring again when it ends.
                    findViewById<ChrysanthemumLoadingView>(ViewIds.progress_view).visibility = View.VISIBLE
                }
            }

            // 3. 设置点击事件监听
            setOnClickListener(EffectClickListener(this, holder, itemEffect))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder =
        R.layout.item_effect.run {
            val view = LayoutInflater.from(parent.context).inflate(this, parent, false)
            EffectViewHolder(view)
        }

    override fun getItemCount(): Int = source.size
    /**
     * Returns 1 for the want-more entry and 0 otherwise; onCreateViewHolder inflates item_effect
     * for both.
     */
    override fun getItemViewType(position: Int) = if (source[position].isWantMoreEffect) 1 else 0

    /**
     * 判断特效是否锁定 (付费、非会员且未解锁)
     */
    fun isLocked(effect: VideoEffect) =
        effect.price > 0 && !SharedPrefsStore.isVip && !VideoEffect.isUnlocked(effect.effectName)

    /**
     * 判断特效是否已下载到本地
     */
    fun isDownloaded(itemEffect: VideoEffect): Boolean {
        // Path layout is effectDir/effectName/effectSource, for example root/glow/glow.json.
        val effectPath = EffectPaths.effectDir + "/" + itemEffect.effectName + "/" + itemEffect.effectSource
        // Only existence is checked, so any file at that path counts as downloaded regardless of
        // its contents.
        return FileUtils.isFileExists(effectPath)
    }

    /**
     * 特效列表项的视图持有者
     */
    inner class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 所属适配器
        val effectAdapter: EffectAdapter
            get() = this@EffectAdapter
    }
}
