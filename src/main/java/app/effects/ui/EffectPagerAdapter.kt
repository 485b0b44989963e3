package app.effects.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.pellarex.vfx.models.VideoEffect

/**
 * One page per category (the map's key order, which is the tab order): a grid of that category's
 * effects.
 */
class EffectPagerAdapter(private val effects: HashMap<String, ArrayList<VideoEffect>>) : PagerAdapter() {

    var onEffectSelected: ((VideoEffect) -> Unit)? = null

    /**
     * The keys are copied once, so a category added to the map later gets no page.
     */
    private val categories = ArrayList(effects.keys)

    override fun getCount(): Int = categories.size

    override fun getPageTitle(position: Int): CharSequence = categories[position]

    /**
     * The page's RecyclerView is itself the key that instantiateItem returns.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A missing category gives an empty grid.
        val effectAdapter = EffectAdapter(effects[categories[position]] ?: ArrayList())
        effectAdapter.onEffectClick = {
            onEffectSelected?.invoke(it)
        }
        val page = RecyclerView(container.context)
        page.layoutManager = GridLayoutManager(container.context, SPAN_COUNT)
        page.adapter = effectAdapter
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, so lock and download marks are bound again (after
     * a VIP purchase, for example).
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    companion object {
        /**
         * Five effects per grid row.
         */
        private const val SPAN_COUNT = 5
    }
}
