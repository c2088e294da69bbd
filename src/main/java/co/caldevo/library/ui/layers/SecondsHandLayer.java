/*
 * Drives a seconds hand by rotating a wrapped DrawableLayer. The drawable setters forward to that
 * inner layer, and init installs it as the wrapped layer. Before every draw, preDraw turns the
 * calendar's seconds into a rotation angle.
 */
package co.caldevo.library.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

public class SecondsHandLayer extends WrapperLayer
{
    private final DrawableLayer mDrawableLayer = new DrawableLayer();

    /**
     * When true the hand moves continuously using milliseconds; when false it jumps once per whole
     * second.
     */
    private boolean mSweepSeconds = true;
    private boolean mStopAt12 = false;

    public void setActiveDrawable(Drawable activeDrawable)
    {
        mDrawableLayer.setActiveDrawable(activeDrawable);
    }

    public void setDimmedDrawable(Drawable dimmedDrawable)
    {
        mDrawableLayer.setDimmedDrawable(dimmedDrawable);
    }

    public void setDrawable(Drawable drawable)
    {
        mDrawableLayer.setDrawable(drawable);
    }

    @Override
    protected void init(WatchFace watchFace)
    {
        super.init(watchFace);
        setWrappedLayer(watchFace, mDrawableLayer);
    }

    public void setSweepSeconds(boolean sweepSeconds)
    {
        this.mSweepSeconds = sweepSeconds;
    }

    public void setStopAt12(boolean stops)
    {
        this.mStopAt12 = stops;
    }

    @Override
    protected void preDraw(WatchFace watchFace, Canvas canvas)
    {
        super.preDraw(watchFace, canvas);

        float angle;
        // When mStopAt12 is set, any state other than ON parks the hand at twelve.
        if (mStopAt12 && watchFace.getWatchState() != WatchFace.WatchState.ON)
        {
            angle = 0;
        }
        else
        {
            // For example, 15.5 seconds gives 15.5 / 60 * 360 = 93 degrees, or 90 degrees when
            // sweeping is off and only the whole 15 counts.
            angle = getCurrentSeconds(watchFace) / 60.0f * 360.0f;
        }
        setRotation(angle);
    }

    private float getCurrentSeconds(WatchFace watchFace)
    {
        Calendar calendar = watchFace.getCalendar();

        return mSweepSeconds
                ? calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000f
                : calendar.get(Calendar.SECOND);
    }
}
