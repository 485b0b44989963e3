/*
 * Replace listener that answers true for every conflict, so existing destination files are
 * overwritten.
 */
package app.ui.callbacks

import com.blankj.utilcode.util.FileUtils

/**
 * 总是替换监听器
 */
object ReplaceAlwaysListener : FileUtils.OnReplaceListener {
    override fun onReplace(srcFile: java.io.File, destFile: java.io.File): Boolean = true
}
