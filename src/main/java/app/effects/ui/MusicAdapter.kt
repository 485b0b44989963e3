/*
 * Lists Music items. Each row has a name, a cover, a MusicDownloadButton, and a play icon that
 * shows only once MusicPaths reports the track as downloaded. The play icon previews the track
 * through the shared MusicPlayer. One tap starts the downloaded file, and another tap on the row
 * that is playing stops it. selectedPosition records the last row tapped, so the row before it can
 * be rebound back to the play icon. The download button calls back through MusicPlayIconAction,
 * which shows the icon after a download, and through MusicUseAction, which sends the track to
 * onMusicSelected.
 */
package app.effects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.MusicPlayer
import app.media.cache.MusicPaths
import app.res.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.Music
import com.pellarex.vfx.ui.views.MusicDownloadButton

/** 展示音乐列表。 */
class MusicAdapter(val musicList: List<Music>) :
    RecyclerView.Adapter<MusicAdapter.MusicHolder>() {

    var onMusicSelected: ((Music) -> Unit)? = null

    /**
     * This is null until the first play-icon tap. It is not cleared when playback stops or
     * completes.
     */
    var selectedPosition: Int? = null


    inner class MusicHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = musicList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicHolder {
        return MusicHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_music, parent, false))
    }

    override fun onBindViewHolder(holder: MusicHolder, position: Int) {
        holder.itemView.apply {
            val music = musicList[position]
            findViewById<TextView>(ViewIds.tv_name).text = music.name
            Glide.with(this)
                .asBitmap()
                .load(music.coverUrl)
                .override(
                    findViewById<ImageView>(ViewIds.iv_cover).width,
                    findViewById<ImageView>(ViewIds.iv_cover).height
                )
                .diskCacheStrategy(
                    DiskCacheStrategy.DATA
                ).into(findViewById<ImageView>(ViewIds.iv_cover))

            findViewById<MusicDownloadButton>(ViewIds.btn_effect).bindMusic(music)

            if (MusicPaths.isDownloaded(music)) {
                findViewById<ImageView>(ViewIds.iv_music_play).visibility = View.VISIBLE
                // The selected row is skipped here, so rebinding does not reset the pause icon of
                // the row that is playing. Every other downloaded row is set back to the play
                // icon.
                if (selectedPosition == null || selectedPosition != position) {
                    // 非选中音乐，显示播放按钮
                    findViewById<ImageView>(ViewIds.iv_music_play)
                        .setImageResource(R.drawable.ic_play)
                }
            } else {
                // A row that is not downloaded hides the icon until MusicPlayIconAction shows it
                // again.
                findViewById<ImageView>(ViewIds.iv_music_play).visibility = View.GONE
            }

            // Only change visibility
            findViewById<MusicDownloadButton>(ViewIds.btn_effect).onDownloadSuccess = MusicPlayIconAction(this)

            // This captures the position at bind time. MusicUseAction looks the item up in
            // musicList only when the button is used.
            findViewById<MusicDownloadButton>(ViewIds.btn_effect).onClickUse = MusicUseAction(this@MusicAdapter, position)
            // Click play icon to toggle the play state
            findViewById<ImageView>(ViewIds.iv_music_play).setOnClickListener {
                // getOrNull turns a position outside the list into a no-op instead of an
                // exception.
                musicList.getOrNull(position)?.let { music ->
                    val playIcon = findViewById<ImageView>(ViewIds.iv_music_play)
                    // A second tap on the row that is playing stops the preview.
                    if (MusicPaths.isDownloaded(music) && !(selectedPosition == position && MusicPlayer.currentPlayer != null)) {
                        playIcon.setImageResource(R.drawable.ic_pause)
                        // On completion only this row's icon goes back to play, and
                        // selectedPosition still points here.
                        MusicPlayer.prepareAndPlay(MusicPaths.getPath(music), onCompletion = {
                            playIcon.setImageResource(R.drawable.ic_play)
                        })
                    } else {
                        // This branch runs on the second tap of the playing row, or when the track
                        // is not downloaded.
                        MusicPlayer.releaseCurrent()
                        playIcon.setImageResource(R.drawable.ic_play)
                    }

                    // The row that played before is rebound so its icon goes back to play.
                    val previous = selectedPosition
                    selectedPosition = position
                    // Only a different earlier row is refreshed, because this row's icon was
                    // already set above.
                    if (previous != null && previous != position) notifyItemChanged(previous)
                }

            }
        }
    }
}
