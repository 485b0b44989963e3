/*
 * Holds the effect categories and items, and groups the items by category for display.
 */
package com.pellarex.vfx.common.config

import com.pellarex.vfx.models.VideoEffect
import java.io.Serializable

data class EffectConfig constructor(
    var category: ArrayList<String>,
    var items: ArrayList<VideoEffect>,
    var overlay: OverlayParam

):Serializable
{
    // Keeps the order of category. An item tagged with several categories appears in each list,
    // and a category with no items maps to an empty list.
    fun categoryDataSource():LinkedHashMap<String,ArrayList<VideoEffect>>
    {
        val map_temp = LinkedHashMap<String,ArrayList<VideoEffect>>()
        category.forEach {cat->
            //find all category videoEffect
            //按时间倒序排列
            val list = items.filter { item-> cat in item.categories }.sortedByDescending {
                item-> item.timeInterval
            }

            map_temp[cat] = ArrayList(list)
        }

        return map_temp
    }
}
