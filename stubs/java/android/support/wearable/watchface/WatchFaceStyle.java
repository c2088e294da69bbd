/*
 * Stand-in for the Wear support library's android.support.wearable.watchface.WatchFaceStyle,
 * which no registry serves; only the members this project calls. The style tells the watch's
 * system UI how to show itself over the face (cards, status bar, hotword, taps); build keeps the
 * values given to the builder.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

/**
 * The look of the system UI over a watch face, made with {@link Builder}.
 */
public class WatchFaceStyle {

    private final ComponentName mComponent;
    private final int mCardPeekMode;
    private final int mBackgroundVisibility;
    private final boolean mShowSystemUiTime;
    private final int mViewProtection;
    private final int mStatusBarGravity;
    private final int mHotwordIndicatorGravity;
    private final boolean mAcceptsTapEvents;

    private WatchFaceStyle(Builder builder) {
        mComponent = builder.mComponent;
        mCardPeekMode = builder.mCardPeekMode;
        mBackgroundVisibility = builder.mBackgroundVisibility;
        mShowSystemUiTime = builder.mShowSystemUiTime;
        mViewProtection = builder.mViewProtection;
        mStatusBarGravity = builder.mStatusBarGravity;
        mHotwordIndicatorGravity = builder.mHotwordIndicatorGravity;
        mAcceptsTapEvents = builder.mAcceptsTapEvents;
    }

    /**
     * Each setter keeps the last value given to it.
     */
    public static class Builder {
        private final ComponentName mComponent;
        private int mCardPeekMode;
        private int mBackgroundVisibility;
        private boolean mShowSystemUiTime;
        private int mViewProtection;
        private int mStatusBarGravity;
        private int mHotwordIndicatorGravity;
        private boolean mAcceptsTapEvents;

        public Builder(Service service) {
            mComponent = new ComponentName(service, service.getClass());
        }

        public Builder setCardPeekMode(int peekMode) {
            mCardPeekMode = peekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setViewProtection(int viewProtection) {
            mViewProtection = viewProtection;
            return this;
        }

        public Builder setStatusBarGravity(int statusBarGravity) {
            mStatusBarGravity = statusBarGravity;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int hotwordIndicatorGravity) {
            mHotwordIndicatorGravity = hotwordIndicatorGravity;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
