/*
 * Gathers everything one editing draft needs to be reopened as a single data object: the source
 * video path, several lists of render models, filter and canvas choices, stickers, music and their
 * duration lists. DraftRepository keeps a list of these, writes it as JSON and finds entries by
 * uniqueId, which saveDraft sets to the save time in milliseconds.
 */
package com.pellarex.vfx.models

import app.vfx.render.EmptyRenderModel
import app.vfx.render.PointLineRenderModel
import app.vfx.render.TimedVideoModel
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

data class DraftModel(
    var uniqueId: Long = 0,//保存的唯一id
    var videoPath: String = "",//视频路径
    var effectRendermodel: CopyOnWriteArrayList<EmptyRenderModel> = CopyOnWriteArrayList(),

    var bitmapRenderModel: ArrayList<BitmapRenderModelDraft> = arrayListOf(),
    var videoRenderModel: ArrayList<TimedVideoModel> = arrayListOf(),
    var pointLineRenderModel: ArrayList<PointLineRenderModel> = arrayListOf(),
    var filterName: String = "",
    var canvasRatio: String = "",
    var stickerDraftModels: ArrayList<StickerDraftModel> = arrayListOf(),
    var stickerDurationList: ArrayList<ArrayList<StickerDurationDraftModel>> = arrayListOf(),
    var effectDurationList: ArrayList<StickerDurationDraftModel> = arrayListOf(),
    var musicDurationList: ArrayList<StickerDurationDraftModel> = arrayListOf(),
    var musicModelList: ArrayList<MusicModel> = arrayListOf()//音乐
) : Serializable
