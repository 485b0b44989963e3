/*
 * Keeps all saved drafts in memory and mirrors them to draft.json in app file storage as a Gson
 * JSON array. The file is read when the object is first used. saveDraft and deleteDraft change the
 * list and then rewrite the whole file. getDraft records the draft it returns in lastDraft, and
 * the next saveDraft uses it to replace that entry rather than add a second copy; clear resets it.
 */
package com.pellarex.vfx.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import org.apache.commons.io.IOUtils as StreamIO
import app.storage.StoragePaths
import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.nio.charset.Charset

object DraftRepository {
    const val TAG = "DraftRepository"

    /**
     * Set by getDraft, to null on a miss, and reset by clear and by every saveDraft.
     */
    var lastDraft: DraftModel? = null
    private var lastDraftJson: String? = null
    /**
     * getAllDrafts hands out this same list, so a caller's changes to it are written out by the
     * next save or delete.
     */
    private val draftList = ArrayList<DraftModel>()

    /**
     * Time ranges are stored as their two ends and bitmaps as PNG data: Gson can't create a
     * ClosedRange, an interface, nor read a Bitmap's own fields.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(ClosedRange::class.java, RangeAdapter)
        .registerTypeHierarchyAdapter(Bitmap::class.java, BitmapAdapter)
        .create()

    /**
     * Writes a range as an object with start and endInclusive; each end must be a Number or the
     * cast throws ClassCastException.
     */
    private object RangeAdapter : JsonSerializer<ClosedRange<*>>, JsonDeserializer<ClosedRange<*>> {
        override fun serialize(range: ClosedRange<*>, type: Type, context: JsonSerializationContext): JsonElement =
            JsonObject().apply {
                addProperty("start", range.start as Number)
                addProperty("endInclusive", range.endInclusive as Number)
            }

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): ClosedRange<*> {
            val ends = json.asJsonObject
            // Only a declared type equal to IntRange yields ints; any other type, including a
            // parameterized ClosedRange, is rebuilt as Float, so start 1 and endInclusive 3 come
            // back as 1.0..3.0.
            return if (type == IntRange::class.java) IntRange(ends["start"].asInt, ends["endInclusive"].asInt)
            else ends["start"].asFloat..ends["endInclusive"].asFloat
        }
    }

    private object BitmapAdapter : JsonSerializer<Bitmap>, JsonDeserializer<Bitmap> {
        override fun serialize(bitmap: Bitmap, type: Type, context: JsonSerializationContext): JsonElement {
            val png = ByteArrayOutputStream()
            // PNG is lossless, so the quality value has no effect; NO_WRAP keeps the Base64 text
            // free of line breaks, matching the decode flag below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
            return JsonPrimitive(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        }

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Bitmap {
            val png = Base64.decode(json.asString, Base64.NO_WRAP)
            return BitmapFactory.decodeByteArray(png, 0, png.size)
        }
    }

    /**
     * Runs on first access to the object, so drafts are loaded before any other member is used.
     */
    init {
        load()
    }

    /** Reads the saved drafts from draft.json, in place of those held. */
    fun load() {
        draftList.clear()
        val draftFilePath = StoragePaths.getFilesPath("draft.json")
        if (!File(StoragePaths.getFilesPath(draftFilePath)).exists()) {
            // Creating a missing file lets readFileToString succeed; a file with no JSON makes
            // Gson return null, and the ?. below then leaves the list empty.
            FileUtils.createOrExistsFile(draftFilePath)
        }
        // Read as a HashSet, so drafts equal in every field collapse into one, and the list order
        // need not match the file.
        val tempList = gson.fromJson<Set<DraftModel>?>(
            org.apache.commons.io.FileUtils.readFileToString(File(draftFilePath)), object :
                TypeToken<HashSet<DraftModel>>() {}.type)
        tempList?.forEach {
            draftList.add(it)
        }
    }

    /**
     * Overwrites draft.json with the whole list in the platform default charset. A write failure
     * closes the stream and rethrows, after the caller has already changed the in-memory list.
     */
    private fun saveToFile() {
        val tempList = gson.toJson(draftList)
        val file = File(StoragePaths.getFilesPath("draft.json"))
        val charset = Charset.defaultCharset()
        var stream: FileOutputStream? = null
        try {
            stream = org.apache.commons.io.FileUtils.openOutputStream(file, false)
            StreamIO.write(tempList, stream, charset)
            stream.close()
        } catch (e: Throwable) {
            StreamIO.closeQuietly(stream)
            throw e
        }
        try {
            stream?.close()
        } catch (e: IOException) {
        }
    }


    /**
     * The first draft with that id wins. A miss sets lastDraft to null, so the next saveDraft adds
     * a new entry.
     */
    fun getDraft(uniqueId: Long): DraftModel? {
        val model = draftList.find { it.uniqueId == uniqueId }
        lastDraft = model
        Log.d(TAG, "Get: $model")
        return model
    }


    fun getAllDrafts(): ArrayList<DraftModel> {
        return draftList
    }

    fun saveDraft(model: DraftModel) {
        // Every save assigns a fresh id, so an id a caller kept from before the save no longer
        // finds this draft.
        model.uniqueId = System.currentTimeMillis()
        // Drops the entry last returned by getDraft since the last save, so the new save replaces
        // it. Iterates backwards so removeAt does not shift indices still to visit. With no
        // lastDraft, nothing matches and nothing is removed.
        for (index in draftList.size - 1 downTo 0) {
            if (draftList[index].uniqueId == lastDraft?.uniqueId) {
                draftList.removeAt(index)
            }
        }
        draftList.add(model)
        saveToFile()
        // Without this, a later save that follows no getDraft would still match the old id.
        clear()
        Log.d(TAG, "Save: $model")
        Log.d(TAG, "Save list: $draftList")
    }

    fun clear() {
        lastDraftJson = null
        lastDraft = null
    }

    /**
     * Scans from the end and removes only the last match. The file is rewritten only when
     * something is removed; an unknown id returns false without writing.
     */
    fun deleteDraft(uniqueId: Long): Boolean {
        for (index in draftList.size - 1 downTo 0) {
            if (draftList[index].uniqueId == uniqueId) {
                Log.d(TAG, "Delete: ${draftList[index]}")
                draftList.removeAt(index)
                saveToFile()
                return true
            }
        }
        return false
    }
}
