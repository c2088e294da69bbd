/*
 * Stand-in for android.support.wearable.view.WatchViewStub of the Wear support library
 * (com.google.android.support:wearable), which no registry serves. Only the members that the code
 * calls: once the window's insets tell whether the screen is round, it inflates the layout named by
 * app:roundLayout or app:rectLayout (declared in res/values/wearui_attrs.xml) into itself and then
 * calls its OnLayoutInflatedListener.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import co.caldevo.wear.library.R;

/**
 * Inflates the round or the rectangular layout, whichever fits the screen.
 */
public class WatchViewStub extends FrameLayout {

    private final int mRectLayout;
    private final int mRoundLayout;
    private boolean mInflated;
    private OnLayoutInflatedListener mListener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
        mRectLayout = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
        mRoundLayout = a.getResourceId(R.styleable.WatchViewStub_roundLayout, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The first insets decide the shape; the layout is inflated once.
        if (!mInflated) {
            mInflated = true;
            LayoutInflater.from(getContext()).inflate(insets.isRound() ? mRoundLayout : mRectLayout, this);
            if (mListener != null) {
                mListener.onLayoutInflated(this);
            }
        }
        return super.onApplyWindowInsets(insets);
    }

    /**
     * Told when the stub has inflated its layout.
     */
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
