/*
 * Maps one rectangle from preview-frame coordinates onto an overlay canvas. adjustRect sends its
 * two corners separately through adjustPoint. adjustPoint turns a point by the display
 * orientation, scales it by canvas size over turned preview size, then flips it along each axis as
 * the mirror flags decide. All settings are fixed at construction, so one instance serves every
 * frame while sizes and orientation stay the same.
 */
package com.dormebex.ocrdemo;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Maps rectangles from frame (bitmap) coordinates to the coordinates of the view that shows the
 * preview.
 */
public class FaceRectTransformer {
    private final int previewWidth;
    private final int previewHeight;
    private final int canvasWidth;
    private final int canvasHeight;
    /**
     * Only 90, 180 and 270 turn the point; any other value, 0 included, leaves it as it is.
     */
    private final int displayOrientation;
    private final int cameraId;
    private final boolean isMirror;
    private final boolean mirrorHorizontal;
    private final boolean mirrorVertical;

    public FaceRectTransformer(int previewWidth, int previewHeight, int canvasWidth, int canvasHeight,
                               int displayOrientation, int cameraId, boolean isMirror,
                               boolean mirrorHorizontal, boolean mirrorVertical) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.displayOrientation = displayOrientation;
        this.cameraId = cameraId;
        this.isMirror = isMirror;
        this.mirrorHorizontal = mirrorHorizontal;
        this.mirrorVertical = mirrorVertical;
    }

    /**
     * Turns the rectangle by the display orientation, scales it from the preview size to the canvas
     * size, then mirrors it: left-right for a mirrored front camera, and once more along each axis
     * that is set to mirror.
     */
    public Rect adjustRect(Rect rect) {
        int[] leftTop = adjustPoint(rect.left, rect.top);
        int[] rightBottom = adjustPoint(rect.right, rect.bottom);
        Rect adjusted = new Rect(leftTop[0], leftTop[1], rightBottom[0], rightBottom[1]);
        // Turning or mirroring can swap the corners: at 90 the top edge y0 maps to x =
        // previewHeight - y0, which is larger than the bottom edge's, so without sort() left would
        // exceed right.
        adjusted.sort();
        return adjusted;
    }

    private int[] adjustPoint(int x, int y) {
        int turnedX = x, turnedY = y, turnedWidth = previewWidth, turnedHeight = previewHeight;
        switch (displayOrientation) {
            case 90:
                // For a 1280x720 preview, point (100, 50) becomes (670, 100) in a frame 720 wide
                // and 1280 tall.
                turnedX = previewHeight - y;
                turnedY = x;
                turnedWidth = previewHeight;
                turnedHeight = previewWidth;
                break;
            case 180:
                turnedX = previewWidth - x;
                turnedY = previewHeight - y;
                break;
            case 270:
                turnedX = y;
                turnedY = previewWidth - x;
                turnedWidth = previewHeight;
                turnedHeight = previewWidth;
                break;
        }
        int canvasX = Math.round((float) turnedX * canvasWidth / turnedWidth);
        int canvasY = Math.round((float) turnedY * canvasHeight / turnedHeight);
        boolean frontMirror = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && isMirror;
        // The front-camera mirror and mirrorHorizontal cancel out: with both set, x is not
        // flipped.
        if (frontMirror != mirrorHorizontal) {
            canvasX = canvasWidth - canvasX;
        }
        if (mirrorVertical) {
            canvasY = canvasHeight - canvasY;
        }
        return new int[]{canvasX, canvasY};
    }
}
