/*
 * Shows a bitmap that can be panned with one finger and pinch-zoomed between 1x and maxScale, all
 * through one image Matrix. onMeasure fits and centres the bitmap, resets the zoom, and computes
 * the fitted size and translation limits. onTouchEvent feeds the ScaleGestureDetector, clamps
 * drags to those limits and tells ImageGalleryActivity whether its pager may take the gesture. The
 * scale listener updates scale and the limits and clamps again on zoom out. touchMode is shared
 * between them: 0 when idle, 1 while dragging, 2 while pinching.
 */
package com.cysaro.dronalite.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;

public class ImageZoomView extends ImageThumbLayout {

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    public int touchMode = 0;
    private ScaleGestureDetector scaleDetector;
    private Context context2;

    /**
     * Scratch buffer for Matrix.getValues; only the MTRANS_X and MTRANS_Y entries are read.
     */
    float[] matrixValues;
    float viewWidth, viewHeight;
    PointF lastPoint = new PointF();
    PointF startPoint = new PointF();
    /**
     * Margin on each side of the fitted bitmap inside the view at scale 1.
     */
    float offsetX;
    float offsetY;

    float minScale = 1f;
    float maxScale = 3f;
    float scale = 1f;
    /**
     * Translation limits: x is kept within [-minTranslateX, 0] and y within [-minTranslateY, 0],
     * and both grow with scale.
     */
    public float minTranslateX;
    public float minTranslateY;
    /**
     * Size of the bitmap as shown at scale 1, before any zoom.
     */
    public float fittedWidth;
    public float fittedHeight;
    public float bitmapWidth;
    public float bitmapHeight;

    public ImageZoomView(Context context) {
        super(context);
        setClickable(true);
        initLayout(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        context2 = context;
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // This assigns the same object, not a copy, so savedMatrix follows every later change to
        // matrix and onSingleTapUp reapplies the current matrix.
        savedMatrix = matrix;
        setScaleType(ScaleType.MATRIX);

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        setImageMatrix(savedMatrix);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so that a pinch can set touchMode to 2, which keeps
        // the drag branch below from running.
        scaleDetector.onTouchEvent(event);
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                startPoint.set(lastPoint);
                touchMode = 1;
                ImageGalleryActivity.disallowPagerInterception();
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                int moveX = (int) Math.abs(curr.x - startPoint.x);
                int moveY = (int) Math.abs(curr.y - startPoint.y);

                // A touch that barely moved counts as a click
                if (moveX < 3 && moveY < 3) {
                    performClick();
                }
                // Lifting the finger always gives the gesture back to the pager.
                ImageGalleryActivity.allowPagerInterception();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch also ends dragging, so the remaining finger does
                // not pan for the rest of the gesture.
                touchMode = 0;
                break;

            case MotionEvent.ACTION_MOVE:

                if (touchMode == 1) {
                    float deltaX = curr.x - lastPoint.x;
                    float deltaY = curr.y - lastPoint.y;
                    // The rounded size at the current zoom decides which axes may pan: if the
                    // width is smaller than the view, horizontal movement is dropped and y is
                    // clamped; if the height is smaller, vertical movement is dropped and x is
                    // clamped; otherwise both are clamped.
                    float scaleWidth = Math.round(fittedWidth * scale);
                    float scaleHeight = Math.round(fittedHeight * scale);
                    if (scaleWidth < viewWidth) {
                        deltaX = 0;
                        if (y + deltaY > 0) deltaY = -y;
                        else if (y + deltaY < -minTranslateY) deltaY = -(y + minTranslateY);
                    } else if (scaleHeight < viewHeight) {
                        deltaY = 0;
                        if (x + deltaX > 0) deltaX = -x;
                        else if (x + deltaX < -minTranslateX) deltaX = -(x + minTranslateX);
                    } else {
                        // Each clamp trims the step so the translation stops exactly at 0 or at
                        // -minTranslate. For example, with x = -1000, minTranslateX = 1080 and a
                        // step of -200, deltaX becomes -80 and x stops at -1080.
                        if (x + deltaX > 0) deltaX = -x;
                        else if (x + deltaX < -minTranslateX) deltaX = -(x + minTranslateX);

                        if (y + deltaY > 0) deltaY = -y;
                        else if (y + deltaY < -minTranslateY) deltaY = -(y + minTranslateY);
                    }

                    // With no horizontal step, because the image cannot pan sideways or already
                    // sits at an edge, the pager may take the swipe; any horizontal pan keeps the
                    // swipe for the image.
                    if (deltaX == 0.0f) ImageGalleryActivity.allowPagerInterception();
                    else ImageGalleryActivity.disallowPagerInterception();

                    matrix.postTranslate(deltaX, deltaY);
                    lastPoint.set(curr.x, curr.y);
                }
                break;

        }
        // The matrix is applied on every event, including events that changed nothing.
        setImageMatrix(matrix);
        invalidate();

        return true;
    }

    /**
     * Only the sizes are stored here. The next onMeasure divides by them to fit the image, so the
     * bitmap has to be set before measuring.
     */
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    public void setMaxScale(float val) {
        maxScale = val;
    }

    /**
     * Every measure pass fits the bitmap again and goes back to scale 1, dropping any zoom or pan.
     * Example: a 540x540 bitmap in a 1080x1920 view gets fitScale 2, offsetX 0 and offsetY 420, so
     * fittedWidth and fittedHeight are 1080 and minTranslateY is -840. At scale 2 the same
     * formulas give minTranslateX 1080 and minTranslateY 240.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float fitScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        matrix.setScale(fitScale, fitScale);
        setImageMatrix(matrix);
        scale = 1f;
        offsetY = viewHeight - (bitmapHeight * fitScale);
        offsetX = viewWidth - (fitScale * bitmapWidth);
        offsetY /= 2;
        offsetX /= 2;
        matrix.postTranslate(offsetX, offsetY);

        fittedWidth = viewWidth - 2 * offsetX;
        fittedHeight = viewHeight - 2 * offsetY;

        minTranslateX = (viewWidth * scale) - viewWidth - (2 * offsetX * scale);
        minTranslateY = (viewHeight * scale) - viewHeight - (2 * offsetY * scale);

        setImageMatrix(matrix);
    }

    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        /**
         * ScaleGestureDetector.getScaleFactor() always starts at 1. So if you need to track scale, keep
         * track of it in this class and every time getScaleFactor is called, multiply it by the current scale.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each event changes the zoom by at most 5% either way, and the factor is recomputed
            // to keep scale within [minScale, maxScale]. For example, at scale 2.9 a factor of
            // 1.05 would give 3.045, so scale becomes 3 and the applied factor is 3/2.9, about
            // 1.034.
            float scaleFactor = (float) Math.min(Math.max(.95f,
                    detector.getScaleFactor()), 1.05);
            float origScale = scale;
            scale *= scaleFactor;

            if (scale > maxScale) {
                scale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (scale < minScale) {
                scale = minScale;
                scaleFactor = minScale / origScale;
            }

            minTranslateX = (viewWidth * scale) - viewWidth - (2 * offsetX * scale);
            minTranslateY = (viewHeight * scale) - viewHeight - (2 * offsetY * scale);

            // While the zoomed image is no larger than the view in at least one dimension, it is
            // scaled about the view centre, which keeps it centred on that axis; once it is larger
            // in both, the pinch focus is used instead.
            if (fittedWidth * scale <= viewWidth || fittedHeight * scale <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
                if (scaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        // Zooming out shrinks the limits, so the translation is pulled back inside
                        // them on the axis that can still pan: vertical when the image is narrower
                        // than the view, horizontal otherwise.
                        if (Math.round(fittedWidth * scale) < viewWidth) {
                            if (y < -minTranslateY)
                                matrix.postTranslate(0, -(y + minTranslateY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -minTranslateX)
                                matrix.postTranslate(-(x + minTranslateX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {

                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                // On a zoom out both axes are clamped back into the new limits; a zoom in is
                // applied without clamping.
                if (scaleFactor < 1) {
                    if (x < -minTranslateX)
                        matrix.postTranslate(-(x + minTranslateX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -minTranslateY)
                        matrix.postTranslate(0, -(y + minTranslateY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
            return true;
        }
    }
}
