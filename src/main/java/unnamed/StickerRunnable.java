/*
 * Runnable carrying one sticker step for MainActivity, chosen by type. Type 0 reports the sticker
 * as added at the current video position. Type 1 redraws the sticker into its bitmap render model
 * and pushes that model to the render filter chain under the current filter id. Any other type
 * throws NullPointerException.
 */
package unnamed;

import android.graphics.Bitmap;

import app.vfx.render.BitmapRenderModel;
import app.vfx.render.RenderModel;

import com.pellarex.vfx.render.VFXRender;
import com.pellarex.vfx.ui.activity.MainActivity;
import com.xiaopo.flying.sticker.Sticker;

public final class StickerRunnable implements Runnable {
    // Selects which action run() performs.
    public final int type;
    public final MainActivity target;
    public final Sticker sticker;

    public StickerRunnable(int type, MainActivity target, Sticker sticker) {
        this.type = type;
        this.target = target;
        this.sticker = sticker;
    }

    @Override
    public final void run() {
        if (type == 0) {
            MainActivity mainActivity = this.target;
            int videoCurrentPosition = mainActivity.getViewModel().getVideoCurrentPosition();
            mainActivity.onStickerAdded(videoCurrentPosition, this.sticker.stickerId);
        } else if (type == 1) {
            RenderModel findModel = this.target.getVideoRender().findModel(this.sticker.stickerId);
            // Only a BitmapRenderModel can take the new bitmap; any other model, or none, leaves
            // this null, and updateModel below then receives null.
            BitmapRenderModel bitmapRenderModel = findModel instanceof BitmapRenderModel ? (BitmapRenderModel) findModel : null;
            if (bitmapRenderModel != null) {
                Bitmap bitmap = this.sticker.toBitmap();
                bitmapRenderModel.setBitmap(bitmap);
            }
            VFXRender videoRender = this.target.getVideoRender();
            videoRender.filterChain.updateModel(bitmapRenderModel, videoRender.currentFilterId);
        } else {
            throw null;
        }
    }
}
