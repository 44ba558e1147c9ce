/*
 * Supplies the showcase library with a drawer that marks a fixed-size rectangle centred on the
 * target point, with its size read from dimension resources. erase fills the shared bitmap buffer
 * with the colour last passed to setBackgroundColour. drawShowcase then paints the rectangle into
 * that buffer with eraserPaint, and drawToCanvas copies the buffer onto the view's canvas at the
 * origin. The reported showcase size and blocked radius come from a separate radius dimension, not
 * from the rectangle's width and height.
 */
package com.cysaro.dronalite.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.icicipru.iSmartQuotes.R;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

public class CustomShowcaseDrawer implements ShowcaseDrawer {

    private final float width;
    private final float height;
    private final float radius;

    private final Paint eraserPaint;
    private final Paint basicPaint;
    private final RectF renderRect;

    /**
     * Stays 0 until setBackgroundColour runs, so erase would then fill the buffer with fully
     * transparent pixels.
     */
    private int backgroundColor;


    public CustomShowcaseDrawer(Resources resources) {
        width = resources.getDimension(R.dimen.custom_showcase_width);
        height = resources.getDimension(R.dimen.custom_showcase_height);
        radius = resources.getDimension(R.dimen.showcase_radius_material);

        eraserPaint = new Paint();
        eraserPaint.setColor(0xFFFFFF);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        eraserPaint.setAntiAlias(true);

        basicPaint = new Paint();

        renderRect = new RectF();
    }

    @Override
    public void setShowcaseColour(int color) {

    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        Canvas bufferCanvas = new Canvas(buffer);

        // The rectangle is centred on (x, y) and its size ignores scaleMultiplier; with width 200
        // and x 500 it spans 400 to 600.
        float left = x - width / 2;
        float right = x + width / 2;
        float top = y - height / 2;
        float bottom = y + height / 2;

        renderRect.left = left;
        renderRect.right = right;
        renderRect.top = top;
        renderRect.bottom = bottom;

        bufferCanvas.drawRect(renderRect, eraserPaint);
    }

    @Override
    public int getShowcaseWidth() {
        return (int) (radius * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (radius * 2);
    }

    @Override
    public float getBlockedRadius() {
        return radius;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColor);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }

}
