/*
 * Player.EventListener with no overrides, so every callback keeps its default.
 */
package com.pellarex.vfx.ui.activity

import com.google.android.exoplayer2.Player

internal class PlayerEventListener : Player.EventListener
