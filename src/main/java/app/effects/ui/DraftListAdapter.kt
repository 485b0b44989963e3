/*
 * Binds saved drafts to recycled rows. Each bind sets the cover box's aspect ratio from the draft,
 * loads the cover from the video path with Glide, hides the delete button, and attaches new click,
 * long-press and delete listeners built from the current draft and holder. The adapter reads list
 * directly and never notifies itself, so code that changes list must call the notify methods.
 */
package app.effects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.DraftModel

/**
 * 草稿列表适配器
 * 用于展示用户保存的视频草稿项及其预览图
 */
class DraftListAdapter : RecyclerView.Adapter<DraftListAdapter.DraftViewHolder>() {

    // 点击草稿条目的回调
    var onItemClick: ((DraftModel) -> Unit)? = null
    // 点击删除草稿按钮的回调
    var onDeleteClick: ((DraftModel) -> Unit)? = null
    // 草稿数据列表
    var list: ArrayList<DraftModel> = arrayListOf()

    /**
     * 绑定草稿数据到视图
     * @param holder 视图持有者
     * @param position 数据项位置
     */
    override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
        val draft = list[position]
        holder.itemView.apply {
            // 1. 设置封面容器的宽高比 (基于草稿保存的比例标识)
            val constraintSet = ConstraintSet()
            // The constraints are cloned from the row's root, changed and applied back to the same
            // root, so only the cover's ratio changes. canvasRatio must be a ratio string that
            // ConstraintSet accepts, such as "16:9".
            constraintSet.clone(holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_root))
            constraintSet.setDimensionRatio(R.id.cv_cover, draft.canvasRatio)
            constraintSet.applyTo(holder.itemView.findViewById<ConstraintLayout>(ViewIds.cl_root))

            // 2. 加载视频封面
            Glide.with(this).load(draft.videoPath).into(findViewById<ImageView>(ViewIds.iv_cover))

            // 3. 默认隐藏删除按钮
            findViewById<MaterialButton>(ViewIds.btn_delete).visibility = View.GONE

            // 设置条目点击监听
            setOnClickListener(DraftClickListener(this, holder, draft))

            // Listeners are replaced on every bind so each one holds the draft now at this
            // position, not one from an earlier use of the row.
            setOnLongClickListener(DeleteLongClickListener(this))

            // 4. 删除按钮点击绑定
            findViewById<MaterialButton>(ViewIds.btn_delete).setOnClickListener(
                DraftDeleteClickListener(this, this@DraftListAdapter, holder)
            )
        }
    }

    /**
     * 创建草稿列表项的视图持有者
     * @param parent 父容器
     * @param viewType 视图类型
     * @return DraftViewHolder 对象
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
        val view = R.layout.item_works.run {
            LayoutInflater.from(parent.context).inflate(this, parent, false)
        }
        return DraftViewHolder(view)
    }

    /**
     * 获取草稿列表总数
     */
    override fun getItemCount(): Int = list.size

    /**
     * 草稿项的视图持有者
     */
    inner class DraftViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
