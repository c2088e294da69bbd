/*
 * Draws one line of text in one paint. On each draw it sets the colour for the watch state,
 * measures the text with onMeasureText, centres it horizontally on the layer's point, places it
 * vertically by bounds or baseline, then calls onTextDrawn. Subclasses can change the measuring or
 * draw extras after the text through those two hooks and the protected paint and bounds.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import co.caldevo.library.ui.WatchFace;

/**
 * Draws one line of text centred horizontally on the layer's point. Vertically the measured text
 * is centred on the point, or, with the baseline anchor set, its baseline runs through it. The
 * dimmed colour is used in AMBIENT and the active colour in every other state. Null or empty text
 * draws nothing.
 */
public class TextLayer extends BasicLayer {

    /**
     * Shared by every draw and passed to onTextDrawn. The colour is set again on each draw; size
     * and typeface stay as last set.
     */
    protected final TextPaint mPaint = new TextPaint();
    /**
     * Bounds of the measured text relative to the drawing origin, filled before each draw.
     */
    protected final Rect mTextRect = new Rect();

    private String mText;
    /**
     * Both colours start white, so a layer with no colours set is white in every state.
     */
    private int mActiveColor = Color.WHITE;
    private int mDimmedColor = Color.WHITE;
    private boolean mBaseLineAnchor = false;

    public TextLayer() {
        // Anti-aliasing is set once here; the other paint settings come from the setters.
        mPaint.setAntiAlias(true);
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
    }

    public void setDimmedColor(int color) {
        mDimmedColor = color;
    }

    /**
     * @param baseLineAnchor {@code true} to put the text's baseline on the layer's point,
     *                       {@code false} to centre the text's bounds on it
     */
    public void setBaseLineAnchor(boolean baseLineAnchor) {
        mBaseLineAnchor = baseLineAnchor;
    }

    /**
     * Measures the text that the layer centres. Null text gives empty bounds.
     */
    protected void onMeasureText(String text, Rect outBoundsRect) {
        if (text == null) {
            outBoundsRect.setEmpty();
        } else {
            // Bounds are relative to the baseline origin, so top is negative for glyphs above the
            // baseline.
            mPaint.getTextBounds(text, 0, text.length(), outBoundsRect);
        }
    }

    /**
     * Called right after the text is drawn at (x, y), y being the baseline.
     */
    protected void onTextDrawn(WatchFace watchFace, Canvas canvas, String text, float x, float y,
                               Rect textBounds, TextPaint paint) {
    }

    @Override
    protected void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        // Read once, so the checks and the drawing use the same string.
        final String text = mText;
        if (text == null || text.isEmpty()) {
            return;
        }

        // Set on every draw because the state can change between frames and the paint is shared.
        mPaint.setColor(watchFace.getWatchState() == WatchFace.WatchState.AMBIENT
                ? mDimmedColor
                : mActiveColor);
        onMeasureText(text, mTextRect);

        final PointF center = watchFace.getWatchFaceCenter();
        // Example: bounds (2, -30, 102, 0) on a 320 px face give exactCenterX 52 and exactCenterY
        // -15, so x is 108 and y is 175; the glyphs span 145 to 175, centred on 160.
        final float x = center.x - mTextRect.exactCenterX();
        final float y = mBaseLineAnchor ? center.y : center.y - mTextRect.exactCenterY();
        canvas.drawText(text, x, y, mPaint);
        // A colour change made here is overwritten on the next draw; other paint changes carry
        // over.
        onTextDrawn(watchFace, canvas, text, x, y, mTextRect, mPaint);
    }
}
