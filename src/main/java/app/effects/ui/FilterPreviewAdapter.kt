/*
 * Lists filter names, each over a preview of one source bitmap. A bind shows the unfiltered bitmap
 * first, then a cached result if one exists. Otherwise it starts one FilterPreviewTask per name,
 * which renders outside the bind call, fills bitmapCache, clears loadingNames and posts the result
 * back to the row if its tag still matches.
 */
package app.effects.ui

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.CacheUtil
import app.media.runInThread
import app.res.ViewIds
import com.pellarex.ultrafx.R
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class FilterPreviewAdapter(
    val filterNames: List<String>,
    bitmap: Bitmap
) : RecyclerView.Adapter<FilterPreviewAdapter.FilterViewHolder>() {

        var onFilterClick: ((position: Int, name: String) -> Unit)? = null

        val originBitmap: Bitmap = bitmap

        /**
         * Both collections are written by FilterPreviewTask when it finishes and read on every
         * bind, hence the concurrent types.
         */
        val bitmapCache = ConcurrentHashMap<String, Bitmap>()

        val loadingNames = CopyOnWriteArraySet<String>()


        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val filterName = filterNames[position]
            holder.itemView.apply {
                tag = filterName
                findViewById<ImageView>(ViewIds.iv_effect).setImageBitmap(originBitmap)
                findViewById<TextView>(ViewIds.tv_filter).text = filterName

                if (bitmapCache.containsKey(filterName)) {
                    findViewById<ImageView>(ViewIds.iv_effect).setImageBitmap(bitmapCache[filterName])
                } else if (!loadingNames.contains(filterName)) {
                    // When CacheUtil has no lookup bitmap for the name, nothing is marked, so
                    // every later bind of that name tries the lookup again.
                    val lookupBitmap = CacheUtil.getFilterBitmap(filterName)
                    if (lookupBitmap != null) {
                        // Marked before the task starts, so a rebind during rendering doesn't
                        // start a second task for the same name.
                        loadingNames.add(filterName)
                        runInThread(
                            task = FilterPreviewTask(lookupBitmap,
                            this, holder,
                            filterName
                        ))
                    }
                }

                setOnClickListener(FilterPreviewClickListener(this@FilterPreviewAdapter, position))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder =
            R.layout.item_filter.run {
                val view = LayoutInflater.from(parent.context).inflate(this, parent, false)
                FilterViewHolder(view)
            }

        override fun getItemCount(): Int = filterNames.size

        inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            // 所属适配器
            val filterAdapter: FilterPreviewAdapter
                get() = this@FilterPreviewAdapter
        }
    }
