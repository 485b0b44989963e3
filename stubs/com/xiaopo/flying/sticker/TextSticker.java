// Stand-in for the sticker view library (com.xiaopo.flying.sticker, not served): a sticker showing one
// line of text in a colour and typeface.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSticker extends Sticker {

    private static final float TEXT_SIZE = 64f;
    private static final int PADDING = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public TextSticker(String text) {
        this.text = text;
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(Color.WHITE);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, PADDING, PADDING - paint.ascent(), paint);
    }

    @Override
    public int getWidth() {
        return (int) Math.ceil(paint.measureText(text)) + 2 * PADDING;
    }

    @Override
    public int getHeight() {
        return (int) Math.ceil(paint.descent() - paint.ascent()) + 2 * PADDING;
    }
}
