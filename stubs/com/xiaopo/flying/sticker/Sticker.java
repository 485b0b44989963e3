// Stand-in for the sticker view library (com.xiaopo.flying.sticker, not served): the sticker base, a
// drawable placed on the StickerView by its own matrix, with the members the app calls.
package com.xiaopo.flying.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

public abstract class Sticker {

    /** The id the app gives the sticker; its render model carries the same id. */
    public String stickerId;

    private final Matrix matrix = new Matrix();

    /** The time range the sticker shows in, as x = first and y = last (ms); null = always. */
    private Point startAndEndPoint;

    /** Draws the sticker in its own coordinates, (0, 0) to (width, height). */
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public String getId() {
        return stickerId;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Point getStartAndEndPoint() {
        return startAndEndPoint;
    }

    public void setStartAndEndPoint(Point startAndEndPoint) {
        this.startAndEndPoint = startAndEndPoint;
    }

    public boolean isShownAt(int time) {
        return startAndEndPoint == null || (time >= startAndEndPoint.x && time <= startAndEndPoint.y);
    }

    /** The 4 corners before the matrix, in the order left-top, right-top, left-bottom, right-bottom. */
    public float[] getBoundPoints() {
        return new float[]{0f, 0f, getWidth(), 0f, 0f, getHeight(), getWidth(), getHeight()};
    }

    /** The 4 corners on the view (same order as getBoundPoints). */
    public float[] getMappedBoundPoints() {
        float[] points = getBoundPoints();
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /** The rotation of the matrix in degrees. */
    public float getCurrentAngle() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /** The scale of the matrix (the same on both axes). */
    public float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Whether the view point (x, y) falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /** The sticker drawn at its own size, without the matrix. */
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
