package com.pellarex.vfx.ui.activity

import c.g.b.c.n0

/**
 * Player event listener added on each resume of the preview.
 */
internal class PlayerEventListener : n0.a
