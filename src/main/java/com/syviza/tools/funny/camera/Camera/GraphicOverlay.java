/*
 * A view that holds a list of Graphic objects and has each one draw itself in onDraw. Each graphic
 * calls back through its overlay to translate coordinates and to request redraws. Translation
 * depends on the preview size and lens facing set through setCameraInfo, unless setViewCoordinates
 * turns it off. Adding, removing and drawing all lock the same list, so graphics can be added or
 * removed from another thread.
 */
package com.syviza.tools.funny.camera.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.CameraSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view over the camera preview that draws its graphics. In view-coordinate mode the
 * graphics' coordinates are the view's own; otherwise they are camera preview coordinates, scaled
 * to the view and mirrored for the front camera.
 */
public class GraphicOverlay extends View {
    private final List<Graphic> graphics = new ArrayList<>();
    private boolean viewCoordinates;
    private int previewWidth;
    private int previewHeight;
    private int facing = CameraSelector.LENS_FACING_BACK;

    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            // Until setCameraInfo supplies a nonzero preview size, coordinates pass through
            // unchanged.
            if (overlay.viewCoordinates || overlay.previewWidth == 0) {
                return x;
            }
            // With a preview 480 wide and a view 1080 wide, x = 100 becomes 225, or 1080 - 225 =
            // 855 with the front camera.
            float scaled = x * overlay.getWidth() / overlay.previewWidth;
            return overlay.facing == CameraSelector.LENS_FACING_FRONT ? overlay.getWidth() - scaled : scaled;
        }

        public float translateY(float y) {
            if (overlay.viewCoordinates || overlay.previewHeight == 0) {
                return y;
            }
            // The vertical axis is only scaled, never mirrored.
            return y * overlay.getHeight() / overlay.previewHeight;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        // This is the same lock onDraw holds, so the list never changes in the middle of a draw
        // pass.
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void setViewCoordinates(boolean viewCoordinates) {
        this.viewCoordinates = viewCoordinates;
        postInvalidate();
    }

    /**
     * facing is compared with CameraSelector.LENS_FACING_FRONT, so it must be a CameraX
     * lens-facing value.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.facing = facing;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            // Graphics draw in the order they were added, so later ones paint over earlier ones.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
