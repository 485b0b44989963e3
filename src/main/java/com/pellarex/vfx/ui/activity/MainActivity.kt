package com.pellarex.vfx.ui.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The editor.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        fun start(ctx: Context, videoPath: String?, draftId: Long?) {
            val intent = Intent(ctx, MainActivity::class.java)
            intent.putExtra("video_path", videoPath)
            draftId?.let { intent.putExtra("draft_id", it) }
            ctx.startActivity(intent)
        }

        /** Opens the editor on a trimmed video. */
        fun updateStickerRange(ctx: Context, videoPath: String?, draftId: Long?) = start(ctx, videoPath, draftId)
    }
}
