/*
 * Keeps overlay photos in a list and draws them, in list order, after the view's own image. Touch
 * handling walks the same list backwards, so the photo drawn last under the finger is the one
 * picked. A drag lives in dragged plus the last finger position: a down sets them, each move
 * shifts the photo by the finger's change, and up or cancel ends it. Every change to a photo or to
 * the list calls invalidate so onDraw paints again.
 */
package com.tallazo.wantedposterforonepiece;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView that draws overlay photos over its own image; a finger dragged on a photo moves
 * it, the topmost one first.
 */
public class DraggableImageView extends ImageView {

    /**
     * Order is paint order: the last entry is drawn last, so it lies on top and is hit first.
     */
    final List<DraggableBitmap> overlays = new ArrayList<>();
    /**
     * One matrix is reused for every overlay; setScale below resets it each time, so nothing
     * carries over from the previous photo.
     */
    private final Matrix matrix = new Matrix();
    private DraggableBitmap dragged;
    private float lastX;
    private float lastY;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clearing dragged as well stops a drag in progress from moving a photo that is no longer in
     * the list.
     */
    public void deleteAllBitmap() {
        overlays.clear();
        dragged = null;
        invalidate();
    }

    /**
     * The scale is written into the given object itself. Adding the same object twice draws it
     * twice at the same spot.
     */
    public void addOverlayBitmap(DraggableBitmap bitmap, float scale) {
        bitmap.scale = scale;
        overlays.add(bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            // Scaling comes first and the offset is applied after it, so the offset stays in view
            // pixels: x 10 with scale 0.5 draws at 10, not at 5.
            matrix.setScale(overlay.scale, overlay.scale);
            matrix.postTranslate(overlay.x, overlay.y);
            canvas.drawBitmap(overlay.bitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // Starts at the top entry and stops at the first photo that contains the point; a
                // down over no photo leaves dragged null.
                for (int i = overlays.size() - 1; i >= 0 && dragged == null; i--) {
                    if (overlays.get(i).contains(x, y)) {
                        dragged = overlays.get(i);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // Adds the finger's move since the last event: a down at (5, 5) then a move to
                    // (25, 15) shifts the photo by (20, 10).
                    dragged.x += x - lastX;
                    dragged.y += y - lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel return before lastX and lastY are updated; the next gesture's down
                // sets them again before any move reads them.
                boolean wasDragging = dragged != null;
                dragged = null;
                // The end of a drag is consumed here; any other up or cancel goes to ImageView's
                // own handling.
                return wasDragging || super.onTouchEvent(event);
        }
        lastX = x;
        lastY = y;
        // Answering true to a down over a photo claims the gesture, so the moves that follow are
        // delivered here. Anywhere else, ImageView's own answer decides.
        return dragged != null || super.onTouchEvent(event);
    }
}
