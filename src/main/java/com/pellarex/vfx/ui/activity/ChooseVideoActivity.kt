package com.pellarex.vfx.ui.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Lists the device's videos to pick one for trimming.
 */
class ChooseVideoActivity : AppCompatActivity() {

    companion object {
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, ChooseVideoActivity::class.java))
        }
    }
}
