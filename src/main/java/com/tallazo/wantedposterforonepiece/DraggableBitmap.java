/*
 * Holds an overlay bitmap with its top-left offset and scale, which DraggableImageView reads to
 * draw it and changes to move it.
 */
package com.tallazo.wantedposterforonepiece;

import android.graphics.Bitmap;

/**
 * One overlay photo of a DraggableImageView, with its position and scale in the view.
 */
public class DraggableBitmap {

    final Bitmap bitmap;
    float x;
    float y;
    float scale = 1f;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The box is half-open: with x 0, width 40 and scale 0.5, px 0 hits and px 20 misses.
     */
    boolean contains(float px, float py) {
        return px >= x && py >= y
                && px < x + bitmap.getWidth() * scale && py < y + bitmap.getHeight() * scale;
    }
}
