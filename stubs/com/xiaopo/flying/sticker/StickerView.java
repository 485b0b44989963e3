// Stand-in for the sticker view library (com.xiaopo.flying.sticker, not served): a view over the video
// that holds stickers, draws each with its matrix while the current time is in its range, selects the
// touched one (outlined), moves it with one finger, scales and rotates it with two, and reports
// add / select / move to a listener.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        /** A sticker was touched and is now the selected one. */
        void onStickerClicked(Sticker sticker);

        /** A drag, scale or rotation of the sticker ended. */
        void onStickerDragFinished(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();

    private Sticker handlingSticker;
    private OnStickerOperationListener onStickerOperationListener;
    private int currentTime;

    private float downX, downY;
    private float oldDistance, oldRotation, midX, midY;
    private boolean moved;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getHandlingSticker() {
        return handlingSticker;
    }

    /** Selects a sticker (outlined); null clears the selection. */
    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /** The playback position (ms): only stickers whose range holds it are drawn and touchable. */
    public void setCurrentTime(int time) {
        currentTime = time;
        invalidate();
    }

    /** Adds the sticker centred on the view and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (!sticker.isShownAt(currentTime)) continue;
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (handlingSticker != null && stickers.contains(handlingSticker) && handlingSticker.isShownAt(currentTime)) {
            float[] p = handlingSticker.getMappedBoundPoints();
            canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[6], p[7],
                    p[6], p[7], p[4], p[5], p[4], p[5], p[0], p[1]}, borderPaint);
        }
    }

    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.isShownAt(currentTime) && sticker.contains(x, y)) return sticker;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handlingSticker = findStickerAt(event.getX(), event.getY());
                invalidate();
                if (handlingSticker == null) return false;
                moved = false;
                downMatrix.set(handlingSticker.getMatrix());
                downX = event.getX();
                downY = event.getY();
                if (onStickerOperationListener != null) onStickerOperationListener.onStickerClicked(handlingSticker);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    downMatrix.set(handlingSticker.getMatrix());
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingSticker == null) return false;
                Matrix matrix = handlingSticker.getMatrix();
                matrix.set(downMatrix);
                if (event.getPointerCount() >= 2) {
                    float scale = oldDistance == 0f ? 1f : distance(event) / oldDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(rotation(event) - oldRotation, midX, midY);
                } else {
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                }
                moved = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    // The drag goes on from the finger that stays down.
                    int staying = event.getActionIndex() == 0 ? 1 : 0;
                    downMatrix.set(handlingSticker.getMatrix());
                    downX = event.getX(staying);
                    downY = event.getY(staying);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (handlingSticker != null && moved && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDragFinished(handlingSticker);
                }
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
