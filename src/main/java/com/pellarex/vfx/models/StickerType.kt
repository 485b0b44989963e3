/*
 * Three sticker kinds, whose ordinals follow declaration order with Video first.
 */
package com.pellarex.vfx.models

enum class StickerType { Video, Text, Point }
