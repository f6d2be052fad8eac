/*
 * Crop view that decodes the image sampled to the stored screen size and scales it to fit that
 * size. onMeasure may then shrink it further to fit the parent. The crop frame lives in view
 * pixels and is rescaled whenever the scale changes. A touch down picks a corner or the inside of
 * the frame through hitTest; moves then resize or shift the frame inside the image. cropImage maps
 * the frame back to image pixels and writes a PNG. When decoding fails, the view has zero size and
 * CropActivity's onCropTimeout runs if the context is that activity.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.website.addquick.blurandmosaic.activity.CropActivity;
import bitmap.ImageFetcher;

/**
 * Shows an image scaled to fit the stored screen size and the crop area with a crop frame that the user drags and
 * resizes by its corners inside the image. cropImage() writes the framed part to CROPPED_FILE_NAME
 * in the app's files, where EditActivity reads it.
 */
public class CropImageView extends View {
    /**
     * The PNG written by cropImage into the app's files dir.
     */
    public static final String CROPPED_FILE_NAME = "cropped.png";

    /** Width to height; 0 is a free frame. The labels of the crop screen name the same ratios. */
    public final float aspectDefault = 0f;
    public final float aspectOption1 = 1f;
    public final float aspectOption2 = 4f / 3f;
    public final float aspectOption3 = 3f / 4f;
    public final float aspectOption4 = 16f / 9f;
    public final float aspectOption5 = 9f / 16f;
    public final float aspectOption6 = 3f / 2f;
    public final float aspectOption7 = 2f / 3f;
    public final float aspectOption8 = 5f / 4f;
    public final float aspectOption9 = 4f / 5f;
    public final float aspectOption10 = 2f;
    public final float aspectOption11 = 1f / 2f;
    public final float aspectOption12 = 21f / 9f;

    private Bitmap bitmap;
    /** View pixels per image pixel: the fit into the stored screen size, then into the crop area. */
    private float screenScale = 1f;
    /**
     * The current view pixels per image pixel. onMeasure can lower it below screenScale.
     */
    private float scale = 1f;
    /**
     * The displayed image size in view pixels. The frame is kept inside 0..viewW by 0..viewH.
     */
    private float viewW;
    private float viewH;
    private float aspect = aspectDefault;
    /**
     * In view pixels, relative to the view's top-left.
     */
    private final RectF frame = new RectF();
    /**
     * The touch radius around each corner, 24 dp. For example, 72 px at density 3.
     */
    private final float handleRadius;
    /**
     * The smallest side a resize produces, 32 dp.
     */
    private final float minFrameSize;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    /** What the current touch moves: -1 nothing, 0 to 3 a corner (left-top, right-top, right-bottom, left-bottom), 4 the frame. */
    private int dragMode = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, Uri uri) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 24f * density;
        minFrameSize = 32f * density;
        // Half-transparent black, used to dim the image outside the frame.
        shadePaint.setColor(Color.argb(128, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * density);
        bitmap = ImageFetcher.decodeSampled(context, uri, AppUtils.INSTANCE.getScreenWidth(context), AppUtils.INSTANCE.getScreenHeight(context));
        if (bitmap == null) {
            if (context instanceof CropActivity) {
                ((CropActivity) context).onCropTimeout();
            }
            return;
        }
        // For example, with a 1080x1920 screen and a 2000x1500 bitmap: min(0.54, 1.28) gives 0.54,
        // so the image shows at 1080x810.
        screenScale = Math.min((float) AppUtils.INSTANCE.getScreenWidth(context) / bitmap.getWidth(),
                (float) AppUtils.INSTANCE.getScreenHeight(context) / bitmap.getHeight());
        scale = screenScale;
        viewW = bitmap.getWidth() * scale;
        viewH = bitmap.getHeight() * scale;
        // The frame starts as the whole image.
        frame.set(0f, 0f, viewW, viewH);
    }

    public float getViewW() {
        return viewW;
    }

    public float getViewH() {
        return viewH;
    }

    /** A fixed aspect makes the frame the largest of that ratio, centred in the image. */
    public void setCropAspect(float aspect) {
        this.aspect = aspect;
        // Aspect 0 keeps the current frame. Later resizes are then free.
        if (aspect > 0f) {
            // For example, a 1080x810 view with 16:9: min(1080, 1440) gives 1080 wide and 607.5
            // tall, with the top at 101.25.
            float width = Math.min(viewW, viewH * aspect);
            float height = width / aspect;
            frame.set((viewW - width) / 2f, (viewH - height) / 2f, (viewW + width) / 2f, (viewH + height) / 2f);
        }
        invalidate();
    }

    /** Fits the image into the space the parent gives, never above the stored screen size's fit; the frame keeps its place. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap != null) {
            // The fit is computed against screenScale, not the current scale, so it can grow back
            // up to screenScale but never beyond. An UNSPECIFIED side adds no limit.
            float fit = Math.min(screenScale, Math.min(bound(widthMeasureSpec) / bitmap.getWidth(), bound(heightMeasureSpec) / bitmap.getHeight()));
            // A zero fit, from a parent with no space, leaves the layout unchanged.
            if (fit > 0f && fit != scale) {
                float ratio = fit / scale;
                // The frame scales with the image. For example, a ratio of 0.5 halves every edge,
                // keeping the same image region framed.
                frame.set(frame.left * ratio, frame.top * ratio, frame.right * ratio, frame.bottom * ratio);
                scale = fit;
                viewW = bitmap.getWidth() * scale;
                viewH = bitmap.getHeight() * scale;
            }
        }
        // Sizes are truncated to whole pixels.
        setMeasuredDimension((int) viewW, (int) viewH);
    }

    private static float bound(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? Float.MAX_VALUE : MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // A null source rect draws the whole bitmap, stretched to the scaled size.
        canvas.drawBitmap(bitmap, null, new RectF(0f, 0f, viewW, viewH), null);
        // These four rects cover the image outside the frame: above, below, left and right of it.
        canvas.drawRect(0f, 0f, viewW, frame.top, shadePaint);
        canvas.drawRect(0f, frame.bottom, viewW, viewH, shadePaint);
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, viewW, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The target is chosen once, at touch down, and kept for the whole drag.
                dragMode = hitTest(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 4) {
                    moveFrame(x - lastX, y - lastY);
                } else if (dragMode >= 0) {
                    resizeFrame(x, y);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag.
                dragMode = -1;
                break;
        }
        // Stored for every event, so the next move's delta is measured from here.
        lastX = x;
        lastY = y;
        return true;
    }

    private int hitTest(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // Corners are tested before the inside, so a touch near a corner resizes instead of
            // moving.
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= handleRadius) {
                return i;
            }
        }
        return frame.contains(x, y) ? 4 : -1;
    }

    private void moveFrame(float dx, float dy) {
        // The delta is clamped so the frame stays inside the image. For example, with left at 10,
        // a dx of -30 becomes -10.
        dx = Math.max(-frame.left, Math.min(viewW - frame.right, dx));
        dy = Math.max(-frame.top, Math.min(viewH - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /** The dragged corner follows the finger; the opposite corner stays, and a fixed aspect holds. */
    private void resizeFrame(float x, float y) {
        // Corners 0 and 3 move the left edge; corners 0 and 1 move the top edge.
        boolean left = dragMode == 0 || dragMode == 3;
        boolean top = dragMode == 0 || dragMode == 1;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        // The room between the fixed corner and the image edge on the dragged side.
        float maxW = left ? anchorX : viewW - anchorX;
        float maxH = top ? anchorY : viewH - anchorY;
        // The finger's distance from the anchor is clamped to the room first, then raised to the
        // minimum size. For example, an anchor at 500 with the finger at 100 gives 400.
        float width = Math.max(minFrameSize, Math.min(maxW, Math.abs(anchorX - x)));
        float height = Math.max(minFrameSize, Math.min(maxH, Math.abs(anchorY - y)));
        if (aspect > 0f) {
            // Width leads. If the matching height would not fit, height is clamped and width
            // recomputed from it.
            height = width / aspect;
            if (height > maxH) {
                height = maxH;
                width = height * aspect;
            }
        }
        // The fixed corner stays put and the frame is rebuilt from it.
        frame.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }

    /** Writes the framed part of the image; 0 on success, -1 when nothing could be written. */
    public int cropImage() {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        // View pixels are divided by scale and rounded to image pixels.
        Rect source = new Rect(Math.round(frame.left / scale), Math.round(frame.top / scale),
                Math.round(frame.right / scale), Math.round(frame.bottom / scale));
        // Clips any rounding overshoot past the bitmap's edges.
        source.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (source.isEmpty()) {
            return -1;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
        File file = new File(getContext().getFilesDir(), CROPPED_FILE_NAME);
        // Overwrites any earlier crop file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void release() {
        if (bitmap != null) {
            // After this, onDraw draws nothing and cropImage returns -1.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
