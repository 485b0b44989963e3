/*
 * Applies saved draft data to the main activity as a Runnable, with the type field choosing the
 * step. Type 0 copies the draft's canvas ratio into the view model and applies it to the activity.
 * Type 1 builds one duration range per music entry, adds each to the music duration view and sizes
 * it from the matching music model. Any other type throws NullPointerException.
 */
package unnamed;

import app.res.ViewIds;
import app.ui.callbacks.MusicRangeUpdater;

import com.pellarex.vfx.models.DraftModel;
import com.pellarex.vfx.models.MusicModel;
import com.pellarex.vfx.models.StickerDurationDraftModel;
import com.pellarex.vfx.ui.activity.MainActivity;
import com.pellarex.vfx.ui.views.BottomMusicView;
import com.pellarex.vfx.ui.views.StickerDuration;
import com.pellarex.vfx.ui.views.StickerDurationView;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class DraftApplyTask implements Runnable {
    // Selects which action run() performs.
    public final int type;
    public final MainActivity target;
    public final DraftModel draft;

    public DraftApplyTask(int type, MainActivity target, DraftModel draft) {
        this.type = type;
        this.target = target;
        this.draft = draft;
    }

    @Override
    public final void run() {
        if (type == 0) {
            this.target.getViewModel().setVideoRatioString(this.draft.getCanvasRatio());
            this.target.applyVideoRatio(this.draft.getCanvasRatio());
        } else if (type == 1) {
            for (StickerDurationDraftModel draftDuration : this.draft.getMusicDurationList()) {
                StickerDuration duration = StickerDuration.Companion.createStickerDurationFromDraft(draftDuration);
                // The views are looked up again for every entry; if either view is missing, the
                // duration is not displayed but is still configured below.
                BottomMusicView bottomMusicView = this.target.findViewById(ViewIds.music_view);
                if (bottomMusicView != null) {
                    StickerDurationView stickerDurationView = bottomMusicView.findViewById(ViewIds.music_duration_view);
                    if (stickerDurationView != null) {
                        stickerDurationView.addStickerDuration(duration);
                    }
                }
                // Find the music whose id matches this duration entry.
                Iterator<MusicModel> it = this.draft.getMusicModelList().iterator();
                Object obj = null;
                // Linear search that keeps the first music model whose id equals the entry's
                // unique id, compared null-safely through Intrinsics.areEqual.
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    if (Intrinsics.areEqual(draftDuration.getUniqueId(), ((MusicModel) next).getId())) {
                        obj = next;
                        break;
                    }
                }
                MusicModel musicModel = (MusicModel) obj;
                // With no match, the maximum length falls back to 0; for example, an entry whose
                // unique id matches none of the music ids gets a range capped at 0.
                duration.setMaxLength(musicModel != null ? musicModel.getDuration() : 0);
                duration.setDrawIndicator(false);
                duration.setRangeChangeListener(MusicRangeUpdater.INSTANCE);
            }
        } else {
            throw null;
        }
    }
}
