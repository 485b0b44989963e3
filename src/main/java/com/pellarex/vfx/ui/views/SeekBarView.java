package com.pellarex.vfx.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar with two thumbs over [absoluteMinValuePrim, absoluteMaxValuePrim]; the thumbs stay
 * at least minShootTime apart. Values are in the caller's unit (ms on the trim screen).
 */
public class SeekBarView extends View {

    public enum Thumb { MIN, MAX }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(SeekBarView bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    public interface OnThumbTouchListener {
        void onTouchStatusChanged(MotionEvent event);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double absoluteMinValuePrim = 0.0;
    private double absoluteMaxValuePrim = 1.0;
    private double normalizedMinValue = 0.0;
    private double normalizedMaxValue = 1.0;
    private long minShootTime = 0;
    private long startTime = 0;
    private long endTime = 0;
    private boolean notifyWhileDragging = false;
    private Thumb pressedThumb = null;
    private OnRangeSeekBarChangeListener listener;
    private OnThumbTouchListener thumbTouchListener;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public double getAbsoluteMinValuePrim() {
        return absoluteMinValuePrim;
    }

    public void setAbsoluteMinValuePrim(double value) {
        absoluteMinValuePrim = value;
    }

    public double getAbsoluteMaxValuePrim() {
        return absoluteMaxValuePrim;
    }

    public void setAbsoluteMaxValuePrim(double value) {
        absoluteMaxValuePrim = value;
    }

    public Number getSelectedMinValue() {
        return Math.round(valueOf(normalizedMinValue));
    }

    public void setSelectedMinValue(Number value) {
        normalizedMinValue = Math.max(0.0, Math.min(normalizedOf(value.doubleValue()), normalizedMaxValue));
        invalidate();
    }

    public Number getSelectedMaxValue() {
        return Math.round(valueOf(normalizedMaxValue));
    }

    public void setSelectedMaxValue(Number value) {
        normalizedMaxValue = Math.min(1.0, Math.max(normalizedOf(value.doubleValue()), normalizedMinValue));
        invalidate();
    }

    /** The clip's own start and end, which the bar spans. */
    public void setStartEndTime(long start, long end) {
        startTime = start;
        endTime = end;
    }

    public void setMinShootTime(long minShootTime) {
        this.minShootTime = minShootTime;
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setOnThumbTouchListener(OnThumbTouchListener listener) {
        thumbTouchListener = listener;
    }

    private double valueOf(double normalized) {
        return absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    private double normalizedOf(double value) {
        double span = absoluteMaxValuePrim - absoluteMinValuePrim;
        return span == 0.0 ? 0.0 : (value - absoluteMinValuePrim) / span;
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float xOf(double normalized) {
        float r = thumbRadius();
        return (float) (r + normalized * (getWidth() - 2 * r));
    }

    private double normalizedAt(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        return width <= 0 ? 0.0 : Math.max(0.0, Math.min(1.0, (x - r) / width));
    }

    /** Moves the pressed thumb to x, keeping the minimum gap to the other thumb. */
    private void moveThumb(float x) {
        double span = absoluteMaxValuePrim - absoluteMinValuePrim;
        double gap = span <= 0 ? 0.0 : Math.min(1.0, minShootTime / span);
        double position = normalizedAt(x);
        if (pressedThumb == Thumb.MIN) {
            normalizedMinValue = Math.max(0.0, Math.min(position, normalizedMaxValue - gap));
        } else {
            normalizedMaxValue = Math.min(1.0, Math.max(position, normalizedMinValue + gap));
        }
        invalidate();
    }

    private void notifyChange(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue().longValue(), getSelectedMaxValue().longValue(),
                    action, pressedThumb == Thumb.MIN, pressedThumb);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                pressedThumb = Math.abs(x - xOf(normalizedMinValue)) <= Math.abs(x - xOf(normalizedMaxValue)) ? Thumb.MIN : Thumb.MAX;
                if (thumbTouchListener != null) {
                    thumbTouchListener.onTouchStatusChanged(event);
                }
                moveThumb(x);
                if (notifyWhileDragging) {
                    notifyChange(event.getAction());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    moveThumb(event.getX());
                    if (notifyWhileDragging) {
                        notifyChange(event.getAction());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    moveThumb(event.getX());
                    notifyChange(event.getAction());
                    if (thumbTouchListener != null) {
                        thumbTouchListener.onTouchStatusChanged(event);
                    }
                }
                pressedThumb = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float r = thumbRadius();
        float left = xOf(normalizedMinValue);
        float right = xOf(normalizedMaxValue);
        paint.setColor(Color.GRAY);
        canvas.drawRect(r, centerY - 2, getWidth() - r, centerY + 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, centerY - 2, right, centerY + 2, paint);
        paint.setColor(pressedThumb == Thumb.MIN ? Color.YELLOW : Color.WHITE);
        canvas.drawCircle(left, centerY, r, paint);
        paint.setColor(pressedThumb == Thumb.MAX ? Color.YELLOW : Color.WHITE);
        canvas.drawCircle(right, centerY, r, paint);
    }
}
