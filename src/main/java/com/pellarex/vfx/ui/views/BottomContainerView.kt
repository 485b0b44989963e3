/*
 * A bottom panel for a video editor that shows a timeline row of effect stickers, with buttons to
 * hide the panel and to filter, add, edit and delete effects. Set duration first, then call
 * addEffectView: it creates a StickerDurationView row on first use and reuses it until that row
 * rejects a sticker, in which case a new row is inserted at the top. The playhead position kept in
 * currentPosition picks which sticker edit and delete act on. Call updateDynamicEffectIconStatus
 * whenever the position changes so the buttons' enabled states match whether an effect sits under
 * the playhead.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.tracking.TrackerHolder
import app.res.ViewIds
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.pellarex.ultrafx.R
import kotlin.math.min

class BottomContainerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BottomView(context, attributeSet, defStyleAttr) {
    override fun getLayoutRes(): Int {
        return R.layout.view_bottom_container
    }

    /**
     * Set to true only when edit finds a sticker at currentPosition; updateDynamicEffect sets it
     * back to false.
     */
    var isUpdate = false // 点击编辑时的状态标记
    var currentPosition = 0 // 当前位置
    /**
     * Read when rows and stickers are built, so set it before adding effects; scrollToPosition
     * divides by it.
     */
    var duration = 0 // 视频时长
    var onClickHide: (() -> Unit)? = null
    var onClickDelete: ((position: Int) -> Unit)? = null
    var onClickEdit: (() -> Unit)? = null
    var onClickFilter: (() -> Unit)? = null
    var onClickEffect: (() -> Unit)? = null
    /**
     * Null until the first effect is added. It is replaced whenever addEffectView needs a new row,
     * so lookups, edits and deletes only search the newest row.
     */
    var effectDurationView: StickerDurationView? = null

    init {
        // 调整 container 的 padding，使初始的时候贴纸跟指示线在同一位置
        findViewById<View>(ViewIds.cl_container).post {
            // Pads both sides by half the screen minus the indicator width, so timeline start sits
            // under the centre indicator; e.g. a 1080 px screen and a 4 px indicator give 536 px
            // on each side.
            val padding =
                ScreenUtils.getScreenWidth() / 2 - resources.getDimensionPixelSize(R.dimen.indicator_width)
            findViewById<View>(ViewIds.cl_container).setPadding(
                padding,
                0,
                padding,
                0
            )
        }
        findViewById<View>(ViewIds.iv_effect_up).setOnClickListener {
            onClickHide?.invoke()
            hide()
        }
        findViewById<View>(ViewIds.iv_delete).setOnClickListener {
            // deleteView returns the removed sticker's range start, or -1 if nothing was under the
            // playhead; the buttons are then refreshed because the sticker may be gone.
            onClickDelete?.invoke(deleteView())
            updateDynamicEffectIconStatus(currentPosition)
        }
        findViewById<View>(ViewIds.iv_edit).setOnClickListener {
            // Edit does nothing unless a sticker covers currentPosition.
            getCurrentDuration(currentPosition)?.also {
                isUpdate = true
                onClickEdit?.invoke()
                updateDynamicEffectIconStatus(currentPosition)
            }
        }
        findViewById<View>(ViewIds.iv_filter).setOnClickListener {
            onClickFilter?.invoke()
        }
        findViewById<View>(ViewIds.iv_dynamic_effect).setOnClickListener {
            onClickEffect?.invoke()
        }
        // 点击滤镜文字也触发滤镜
        findViewById<TextView>(ViewIds.tv_filter).setOnClickListener {
            // Labels forward their clicks to the icons, so each action has one handler, and an
            // icon's click listener still runs when the icon is disabled.
            findViewById<View>(ViewIds.iv_filter).performClick()
        }
        // 点击动效文字也触发动效
        findViewById<TextView>(ViewIds.tv_effect).setOnClickListener {
            findViewById<View>(ViewIds.iv_dynamic_effect).performClick()
        }
        // 点击编辑文字也触发编辑动效
        findViewById<TextView>(ViewIds.tv_edit).setOnClickListener {
            findViewById<View>(ViewIds.iv_edit).performClick()
        }
        // 点击删除文字也触发删除
        findViewById<TextView>(ViewIds.tv_delete).setOnClickListener {
            findViewById<View>(ViewIds.iv_delete).performClick()
        }

        // 设置默认特效
        findViewById<TextView>(ViewIds.tv_effect_name).text =
            resources.getStringArray(R.array.lut_list)[0]

        // 初始化iv的启用状态
        findViewById<View>(ViewIds.iv_dynamic_effect).isEnabled = true
        // Edit and delete stay disabled until a sticker lies under the playhead.
        findViewById<View>(ViewIds.iv_edit).isEnabled = false
        findViewById<View>(ViewIds.iv_delete).isEnabled = false
        // 初始化tv的启用状态
        findViewById<View>(ViewIds.tv_filter).isEnabled = true
        findViewById<View>(ViewIds.tv_effect).isEnabled = true
        findViewById<View>(ViewIds.tv_edit).isEnabled = false
        findViewById<View>(ViewIds.tv_delete).isEnabled = false
    }

    /**
     * 为动效添加StickerDurationView
     */
    fun addEffectDurationView(pausePlayInvoke: (()->Unit)?=null): StickerDurationView {
        val view = StickerDurationView(context)
        // The caller's pause callback fires only while the scroll view reports that the video is
        // auto-playing.
        view.pausePlayInvoke = {
            if (findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).videoIsAutoPlaying) {
                pausePlayInvoke?.invoke()
            }
        }
        view.changeCurrentHandlingStickerListener = {
        }
        view.totalLength = duration
        val height = SizeUtils.dp2px(34f)
        view.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        // Index 0 places each new row above the existing rows.
        findViewById<LinearLayout>(ViewIds.ll_bottom_duration_container).addView(
            view,
            0
        )
        // 移动底部滚动条到开头
        post {
            // Posted so the layout and scroll reset run after the new child has been added.
            findViewById<LinearLayout>(ViewIds.ll_bottom_duration_container).apply {
                requestLayout()
                invalidate()
                scrollTo(0, 0)
            }
        }
        return view
    }

    /**
     * 添加动效
     */
    fun addEffectView(
        effectName: String, // 动效名称
        uniqueId: String,
        range: IntRange, // 动效持续时长
        rangeChangeListener: (String, IntRange) -> Unit,
        pausePlayInvoke: (()->Unit)?=null,
    ) {

        // 构造贴纸
        val stickerDuration = StickerDuration(range, duration, uniqueId)
        // Forwards each range change, with the sticker's id, to the caller's listener.
        stickerDuration.rangeChangeListener = { uniqueId, range ->
            rangeChangeListener.invoke(uniqueId, range)
        }
        stickerDuration.text = effectName

        // 如果contain当前index下的贴纸，则不用再添加，让用户直接修改；若不在，则判定为添加新贴纸；
        if ((effectDurationView?.let {
                // A negative index from addStickerDuration, or no row yet, means the sticker goes
                // into a freshly created row.
                it.addStickerDuration(stickerDuration) >= 0
            }) != true) {
            // 添加新的Container容纳贴纸
            effectDurationView = addEffectDurationView(pausePlayInvoke)
            effectDurationView?.addStickerDuration(stickerDuration)
        }

        // 设置当前可操作的贴纸
        effectDurationView?.currentHandlingSticker = stickerDuration
    }

    /**
     * 找到当前操作的动效范围
     */
    fun getEffectRange(position: Int): IntRange {
        // Default window is up to 1000 units from position, capped at duration. If an existing
        // sticker contains the window's end, the window ends just before that sticker; e.g.
        // position 2000, duration 10000 and sticker 2500..4000 give 2000..2499.
        var range = position..min(duration, position + 1000)
        effectDurationView?.stickerDurations?.firstOrNull {
            it.range.contains(range.last)
        }?.also {
            range = range.first..it.range.first - 1
        }
        return range
    }

    /**
     * 找到当前操作的对应的贴纸模型，可用于编辑数据
     * @param position 当前seekbar的位置（并不是鼠标点的位置）
     */
    fun getCurrentDuration(position: Int): StickerDuration? {
        // Returns the first sticker in list order whose range contains position, or null.
        return effectDurationView?.stickerDurations?.firstOrNull {
            it.range.contains(position)
        }
    }

    /**
     * 只有包含动效时，才能操作删除和编辑
     */
    fun updateDynamicEffectIconStatus(index: Int) {
        currentPosition = index // 更新index
        val ivEffectExist = hasDynamicEffect(index)
        // Adding an effect is enabled only where none exists; edit and delete need one there.
        findViewById<View>(ViewIds.iv_dynamic_effect).isEnabled = !ivEffectExist
        findViewById<View>(ViewIds.iv_edit).isEnabled = ivEffectExist
        findViewById<View>(ViewIds.iv_delete).isEnabled = ivEffectExist
        findViewById<View>(ViewIds.tv_effect).isEnabled = !ivEffectExist
        findViewById<View>(ViewIds.tv_edit).isEnabled = ivEffectExist
        findViewById<View>(ViewIds.tv_delete).isEnabled = ivEffectExist
    }

    /**
     * 判断当前位置是否有动效（用来过滤删除、编辑按钮）
     */
    fun hasDynamicEffect(index: Int) =
        effectDurationView?.stickerDurations?.firstOrNull { it.range.contains(index) } != null

    /**
     * 删除贴纸
     *
     * @return 删除操作的贴纸所对应的index
     */
    private fun deleteView(): Int {
        // Scans from the end of the list, so among overlapping stickers the one stored last is
        // removed. Only one sticker is removed, the current sticker is cleared, and a tracking
        // event is sent with its text, or "unknown" if it has none.
        effectDurationView?.stickerDurations?.also { durations ->
            for (index in durations.size - 1 downTo 0) {
                val stickerDuration = durations[index]
                if (stickerDuration.range.contains(currentPosition)) {
                    val effectIndex = stickerDuration.range.first
                    effectDurationView?.stickerDurations?.remove(stickerDuration)
                    effectDurationView?.currentHandlingSticker=null
                    // 埋点
                    TrackerHolder.tracker?.track("DeleteEffectFilter", hashMapOf("name" to (stickerDuration.text?:"unknown")))
                    return effectIndex
                }
            }
        }
        return -1
    }

    /**
     * 更新贴纸效果名称
     */
    fun updateDynamicEffect(effectName: String) {
        // Acts on the current sticker, which is null after a delete or setNoneSticker; isUpdate is
        // cleared either way.
        effectDurationView?.currentHandlingSticker?.text = effectName
        effectDurationView?.invalidate()
        isUpdate = false
    }

    /**
     * 当前不需要编辑贴纸（贴纸变None）
     */
    fun setNoneSticker() {
        // With no current sticker, updateDynamicEffect renames nothing until addEffectView sets
        // one again.
        effectDurationView?.currentHandlingSticker = null
        effectDurationView?.invalidate()
    }

    companion object {
        const val TAG = "BottomContainerView"
    }

    /**
     * 播放的时候，要Scroll到对应的位置
     */
    fun scrollToPosition(position: Int) {
        // Maps the position in proportion onto the scrollable width; e.g. inner width 3000 and
        // view width 1000 give 2000, so position 2500 of 10000 scrolls to 500.
        val innerWidth = findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).getChildAt(0).width
        val slideWidth = innerWidth - findViewById<HorizontalScrollView>(ViewIds.nsv_container).width
        val scrollTo = (position.toFloat() / duration * slideWidth).toInt()
        findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).scrollTo(scrollTo, 0)
    }

    /**
     * 设置滤镜名称
     */
    fun setFilterName(filterName: String) {
        // Replaces the default name set in init from the first lut_list entry.
        findViewById<TextView>(ViewIds.tv_effect_name).text = filterName
    }
}
