/*
 * Draws coloured rectangle outlines over the camera preview. addFaceInfo appends entries and
 * clearFaceInfo empties the list, and each requests a redraw through postInvalidate, which may be
 * called off the UI thread. onDraw then strokes every stored rectangle in its colour with one
 * shared paint, 4 pixels wide.
 */
package com.dormebex.ocrdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Overlay that strokes the rectangles found in the preview, each in its own colour.
 */
public class FaceRectView extends View {
    /**
     * Copy-on-write, so onDraw can iterate while another thread adds or clears entries without a
     * ConcurrentModificationException.
     */
    private final List<DrawInfo> drawInfoList = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint();

    public FaceRectView(Context context) {
        this(context, null);
    }

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void clearFaceInfo() {
        drawInfoList.clear();
        postInvalidate();
    }

    public void addFaceInfo(List<DrawInfo> faceInfoList) {
        // Entries accumulate until clearFaceInfo is called.
        drawInfoList.addAll(faceInfoList);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawInfo drawInfo : drawInfoList) {
            paint.setColor(drawInfo.color);
            canvas.drawRect(drawInfo.rect, paint);
        }
    }

    /** What onDraw strokes: the rectangle and its colour. The other arguments are not drawn. */
    public static class DrawInfo {
        private final Rect rect;
        private final int color;

        public DrawInfo(Rect rect, int sex, int age, int liveness, int color, String name) {
            this.rect = rect;
            this.color = color;
        }
    }
}
