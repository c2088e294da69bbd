/*
 * Runs a Wear OS watch face as a service. onCreate builds a fixed set of drawable, hand, chrono,
 * circle and brightness layers on the WatchFace and then hands control to updateGraphics, which
 * gives each layer its drawables, visibility and positions from the SettingsStore. The store
 * listener copies the color, hand type and ambient flag into fields and calls updateGraphics
 * again, so the first call in onCreate runs on the field defaults. Taps, battery, weather and
 * temperature-format callbacks either feed values into the chrono layers or change settings,
 * commit them and redraw. Low-bit-ambient support reported by the watch is written back into the
 * store once both the store and the watch properties are known.
 */
package net.bravazo.smartwatch.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowInsets;

import co.caldevo.library.model.RateAppPreferences;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.datastores.BatteryStore;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.model.datastores.DefaultSettingsStore;
import co.caldevo.library.model.datastores.WeatherStore;
import co.caldevo.library.services.CaldeVoService;
import co.caldevo.library.tap.CircleRegion;
import co.caldevo.library.tap.TapController;
import co.caldevo.library.tap.TapRegion;
import co.caldevo.library.ui.TypefaceFactory;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.BrightnessLayer;
import co.caldevo.library.ui.layers.CircleLayer;
import co.caldevo.library.ui.layers.ColorLayer;
import co.caldevo.library.ui.layers.DrawableLayer;
import co.caldevo.library.ui.layers.HourHandLayer;
import co.caldevo.library.ui.layers.MinuteHandLayer;
import co.caldevo.library.ui.layers.SecondsHandLayer;
import co.caldevo.library.ui.layers.TextLayer;
import co.caldevo.library.utils.RefreshRate;

import java.util.ArrayList;
import java.util.List;

import net.bravazo.smartwatch.app.WatchApplication;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.Fonts;
import pl.tellezo.commons.R;
import pl.tellezo.commons.layers.BatteryChronoLayer;
import pl.tellezo.commons.layers.ChronoLayer;
import pl.tellezo.commons.layers.DateChronoLayer;
import pl.tellezo.commons.layers.DualBatteryChronoLayer;
import pl.tellezo.commons.layers.SecondTimeChronoLayer;
import pl.tellezo.commons.layers.WeatherChronoLayer;
import pl.tellezo.commons.model.ChronoPosition;
import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

public class TimeLine002WatchService extends CaldeVoService implements TapController.OnRegionTappedListener {
    /**
     * Vertical positions given to the logo text layer: HIGH is used when the logo image is turned
     * off and LOW when it is shown, so the text sits 0.02 lower under the image.
     */
    private static final float LOGO_TEXT_POSITION_HIGH = 0.3125f;
    private static final float LOGO_TEXT_POSITION_LOW = 0.3325f;
    /**
     * Values compared against the stored hand type in updateGraphics; any other stored value falls
     * through to the thin drawables.
     */
    public static final String HAND_TYPE_BOLD = "bold";
    public static final String HAND_TYPE_MEDIUM = "medium";
    public static final String HAND_TYPE_THIN = "thin";

    private static final String TAG = "TimeLine002WatchService";

    /**
     * Region ids given to the TapController and matched in onRegionTapped to pick which chrono
     * slot to cycle.
     */
    private static final int TAP_REGION_TOP = 4;
    private static final int TAP_REGION_RIGHT = 3;
    private static final int TAP_REGION_BOTTOM = 2;
    private static final int TAP_REGION_LEFT = 1;

    /**
     * Translucent white with alpha 0x3f (63 of 255, about a quarter opaque), used for the
     * full-screen touch overlay and for the circle highlights of the tap regions.
     */
    private static final int COLOR_FEEDBACK = Color.argb(0x3f, 0xff, 0xff, 0xff);
    /**
     * Tint of the dimmed center ring, used only when ambient mode is turned off; with ambient mode
     * on the dimmed ring is white.
     */
    private static final int COLOR_GRAY_SCREW = Color.rgb(0xab, 0xad, 0xaa);

    /**
     * Anchor passed with every hand drawable, given as fractions of the image: 17/37 ≈ 0.459
     * across and 314/380 ≈ 0.826 down.
     */
    private static final PointF HAND_ANCHOR_POINT = new PointF(17f / 37, 314f / 380);

    /**
     * Starts at the same value as the first palette entry and the fallback used when reading the
     * stored color, so the face looks the same before and after settings load when none is stored.
     */
    private int mColor = Color.parseColor("#f80000");
    private String mHandType = HAND_TYPE_THIN;
    private boolean mIsAmbientDisabled = false;

    /**
     * Palette cycled by the CHANGE_COLOR tap option. Lookups use String.equals, so a stored color
     * is matched only if it has exactly this lowercase spelling.
     */
    private static final List<String> COLOR_ENTRY_VALUES = new ArrayList<>();
    static {
        COLOR_ENTRY_VALUES.add("#f80000");
        COLOR_ENTRY_VALUES.add("#ff4f00");
        COLOR_ENTRY_VALUES.add("#fde910");
        COLOR_ENTRY_VALUES.add("#ccff00");
        COLOR_ENTRY_VALUES.add("#00ff00");
        COLOR_ENTRY_VALUES.add("#54ff9f");
        COLOR_ENTRY_VALUES.add("#00ffff");
        COLOR_ENTRY_VALUES.add("#00bfff");
        COLOR_ENTRY_VALUES.add("#008cf0");
        COLOR_ENTRY_VALUES.add("#8b00ff");
        COLOR_ENTRY_VALUES.add("#bd33a4");
    }

    /**
     * Layers created once in onCreate; updateGraphics only swaps their drawables and visibility,
     * it never creates or removes layers.
     */
    private DrawableLayer mBackGroundLayer;
    private DrawableLayer mIndicatorsLayer;
    private DrawableLayer mLogoLayer;
    private DrawableLayer mScrewLayer;
    private DrawableLayer mThinScrewLayer;
    private DrawableLayer mColoredScrewLayer;
    private HourHandLayer mHourHandLayer;
    private MinuteHandLayer mMinuteHandLayer;
    private SecondsHandLayer mSecondsHandLayer;
    private BrightnessLayer mBrightnessLayer;
    private DateChronoLayer mDateLayer;
    private WeatherChronoLayer mWeatherLayer;
    private BatteryChronoLayer mBatteryChronoLayer;
    private SecondTimeChronoLayer mSecondTimeLayer;
    /**
     * Shows both the phone and watch battery; it is fed from two callbacks, onBatteryStoreUpdated
     * for the phone level and onBatteryLevelChanged for the watch level.
     */
    private DualBatteryChronoLayer mDualBatteryChronoLayer;

    private TextLayer mLogoTextLayer;
    private ColorLayer mOnClickFeedbackLayer;

    /**
     * Highlight circles for the four tap regions; setTapRegions positions them and hands each one
     * to the TapController with its region.
     */
    private CircleLayer mTopCircleLayer;
    private CircleLayer mLeftCircleLayer;
    private CircleLayer mRightCircleLayer;
    private CircleLayer mBottomCircleLayer;

    private WatchFace mWatchFace;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private SettingsStore mSettingsStore;
    private DefaultSettingsStore mDefaultSettingsStore;
    private TapController mTapController;
    /**
     * Size factor from the application, applied to text size, tap radius and every scaled
     * drawable.
     */
    private float mScale;
    /**
     * Stays null until onPropertiesChanged runs, which lets the store listener tell "not yet
     * reported by the watch" apart from false.
     */
    private Boolean mHasLowBitAmbient = null;
    /**
     * Set by the first store update; onPropertiesChanged only writes to the store after this is
     * true, so it never overwrites values that have not been loaded.
     */
    private boolean mIsSettingsStoreLoaded = false;
    /**
     * Limits the low-bit sync in the store listener to the first update, because later updates may
     * be the result of that sync's own commit.
     */
    private boolean mIsFirstDataLoad = true;

    /**
     * Only the phone level is taken from the store here; the watch level reaches the dual layer
     * through onBatteryLevelChanged.
     */
    @Override
    protected void onBatteryStoreUpdated(BatteryStore store) {
        super.onBatteryStoreUpdated(store);
        mDualBatteryChronoLayer.setPhoneBatteryPercent(store.getPhoneBatteryLevel(1));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WatchApplication application = WatchApplication.getInstance();
        // Turns off the rate-app notification from the shared library for this face.
        RateAppPreferences.getInstance(this).setStopShowingNotification(true);

        // The service itself is the region listener, so tapped regions arrive in onRegionTapped.
        mTapController = new TapController();
        mTapController.setOnRegionTappedListener(this);

        mWatchFace = getWatchFace();
        mSettingsStore = application.getSettingsStore();
        mDefaultSettingsStore = application.getDefaultSettingsStore();
        mScale = application.getScale();

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired only in onWatchStateChanged and always with a timeout, so it releases itself.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "timeline_service");

        mBackGroundLayer = new DrawableLayer();
        mWatchFace.addLayer(mBackGroundLayer);
        mIndicatorsLayer = new DrawableLayer();
        mWatchFace.addLayer(mIndicatorsLayer);
        mLogoLayer = new DrawableLayer();
        // Fixed vertical position for the logo image; the logo text is positioned separately in
        // updateGraphics.
        mLogoLayer.setPositionY(0.414375f);
        mWatchFace.addLayer(mLogoLayer);
        mLogoTextLayer = new TextLayer();
        mLogoTextLayer.setBaseLineAnchor(true);
        mLogoTextLayer.setTextSize(24 * mScale);
        // Empty until the store listener sets the stored logo name.
        mLogoTextLayer.setText("");
        mLogoTextLayer.setTypeface(TypefaceFactory.get(this, Fonts.CORONET));
        mLogoTextLayer.setActiveColor(Color.rgb(0xe4, 0xe3, 0xe0));
        mLogoTextLayer.setDimmedColor(Color.WHITE);
        mWatchFace.addLayer(mLogoTextLayer);

        // Full-screen overlay that onTapCommand shows on touch when a tap option other than
        // NOT_ACTIVATED or CHANGE_INFO_FIELD is selected.
        mOnClickFeedbackLayer = new ColorLayer();
        mOnClickFeedbackLayer.setColor(COLOR_FEEDBACK);
        mOnClickFeedbackLayer.setVisible(false);
        mWatchFace.addLayer(mOnClickFeedbackLayer);

        // Every chrono layer is created hidden in effect: updateGraphics hides them all and then
        // shows only those assigned to a slot.
        mDateLayer = new DateChronoLayer(this, getScaledDrawable(), mScale);
        mWatchFace.addLayer(mDateLayer);
        mWeatherLayer = new WeatherChronoLayer(this, getScaledDrawable(), mScale);
        mWatchFace.addLayer(mWeatherLayer);
        mBatteryChronoLayer = new BatteryChronoLayer(getScaledDrawable(), mScale);
        mWatchFace.addLayer(mBatteryChronoLayer);
        mSecondTimeLayer = new SecondTimeChronoLayer(getScaledDrawable(), mScale);
        mWatchFace.addLayer(mSecondTimeLayer);
        mDualBatteryChronoLayer = new DualBatteryChronoLayer(getScaledDrawable(), mScale);
        mWatchFace.addLayer(mDualBatteryChronoLayer);

        mTopCircleLayer = new CircleLayer();
        mWatchFace.addLayer(mTopCircleLayer);
        mLeftCircleLayer = new CircleLayer();
        mWatchFace.addLayer(mLeftCircleLayer);
        mRightCircleLayer = new CircleLayer();
        mWatchFace.addLayer(mRightCircleLayer);
        mBottomCircleLayer = new CircleLayer();
        mWatchFace.addLayer(mBottomCircleLayer);

        mHourHandLayer = new HourHandLayer();
        mWatchFace.addLayer(mHourHandLayer);
        mMinuteHandLayer = new MinuteHandLayer();
        mWatchFace.addLayer(mMinuteHandLayer);

        // Created and added but never given a drawable; updateGraphics keeps it hidden for all
        // hand types.
        mThinScrewLayer = new DrawableLayer();
        mWatchFace.addLayer(mThinScrewLayer);

        mSecondsHandLayer = new SecondsHandLayer();
        // Starts sweeping; updateGraphics then sets sweeping from the discrete-seconds setting.
        mSecondsHandLayer.setSweepSeconds(true);
        // The seconds hand is hidden while dimmed or off, which matches the null dimmed drawable
        // set in updateGraphics.
        mSecondsHandLayer.setVisibleWhenDimmed(false);
        mSecondsHandLayer.setVisibleWhenOff(false);
        mWatchFace.addLayer(mSecondsHandLayer);
        mScrewLayer = new DrawableLayer();
        mWatchFace.addLayer(mScrewLayer);
        mColoredScrewLayer = new DrawableLayer();
        mWatchFace.addLayer(mColoredScrewLayer);
        mBrightnessLayer = new BrightnessLayer();
        mWatchFace.addLayer(mBrightnessLayer);

        // Must run after the circle layers exist, because each region is registered with its
        // circle layer.
        setTapRegions(application.getWatchSize(), mScale);

        // Registering before the first updateGraphics lets stored values replace the defaults as
        // soon as the store reports an update.
        mSettingsStore.registerListener(mSettingsStoreListener);
        requestBatteryLevelUpdates();
        updateGraphics();
    }

    /**
     * Rebuilds the whole appearance from the current settings and the fields set by the store
     * listener; it is safe to call repeatedly because every chrono layer is reset before slots are
     * reassigned.
     */
    private void updateGraphics() {
        mDateLayer.setVisible(false);
        mWeatherLayer.setVisible(false);
        mBatteryChronoLayer.setVisible(false);
        mSecondTimeLayer.setVisible(false);
        mDualBatteryChronoLayer.setVisible(false);
        // Positions are cleared so a type that moved from one slot to another does not stay drawn
        // in its old slot. If the same type is chosen for two slots, its single layer ends up
        // holding both positions.
        mDateLayer.clearPositions();
        mWeatherLayer.clearPositions();
        mBatteryChronoLayer.clearPositions();
        mSecondTimeLayer.clearPositions();
        mDualBatteryChronoLayer.clearPositions();

        // Slots holding NONE, or any type without a layer, leave nothing visible there.
        applyChronoPosition(ChronoPosition.LEFT, mSettingsStore.getLeftChrono());
        applyChronoPosition(ChronoPosition.RIGHT, mSettingsStore.getRightChrono());
        applyChronoPosition(ChronoPosition.TOP, mSettingsStore.getTopChrono());
        applyChronoPosition(ChronoPosition.BOTTOM, mSettingsStore.getBottomChrono());

        // A top chrono takes the space of the logo, so it decides both the logo visibility and the
        // indicator and ambient background art.
        boolean isTopChronoSet = isTopChronoSet(mSettingsStore);

        mBrightnessLayer.setActiveBrightnessLevel(mSettingsStore.getActiveBrightness());
        mBrightnessLayer.setDimmedBrightnessLevel(mSettingsStore.getAmbientBrightness());

        mSecondsHandLayer.setSweepSeconds(!mSettingsStore.isDiscreteSeconds());
        // Discrete seconds step the hand and redraw once per second; otherwise the hand sweeps and
        // the face redraws at 15 frames per second.
        setRefreshRate(mSettingsStore.isDiscreteSeconds() ? RefreshRate.ONCE_PER_SECOND : RefreshRate.FPS_15);

        // Three cases: a top chrono hides both logo and text; a disabled logo keeps only the text,
        // moved up to the high position; otherwise both show with the text in the low position.
        if (isTopChronoSet) {
            mLogoLayer.setVisible(false);
            mLogoTextLayer.setVisible(false);
        } else if (mSettingsStore.isLogoDisabled()) {
            mLogoLayer.setVisible(false);
            mLogoTextLayer.setPositionY(LOGO_TEXT_POSITION_HIGH);
            mLogoTextLayer.setVisible(true);
        } else {
            mLogoLayer.setVisible(!isTopChronoSet(mSettingsStore));
            mLogoTextLayer.setPositionY(LOGO_TEXT_POSITION_LOW);
            mLogoTextLayer.setVisible(true);
        }
        // With ambient mode turned off, each layer gets one drawable for all states, the
        // indicators stay visible when dimmed, and the chrono layers are told not to switch to
        // ambient styling.
        if (mIsAmbientDisabled) {
            mBackGroundLayer.setDrawable(getBackgroundDrawable());
            mIndicatorsLayer.setDrawable(getIndicatorsDrawable(isTopChronoSet));
            mLogoLayer.setDrawable(getScaledDrawable(R.drawable.watch_logo, mScale));
            mIndicatorsLayer.setVisibleWhenDimmed(true);
            mBatteryChronoLayer.setDisableAmbientMode(true);
            mDualBatteryChronoLayer.setDisableAmbientMode(true);
            mWeatherLayer.setDisableAmbientMode(true);
            mDateLayer.setDisableAmbientMode(true);
            mSecondTimeLayer.setDisableAmbientMode(true);
            // For every hand type the seconds hand, screw and colored ring use the medium art;
            // only the hour and minute hands differ between branches.
            if (HAND_TYPE_MEDIUM.equals(mHandType)) {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
                mScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
                mScrewLayer.setVisible(true);
                mColoredScrewLayer.setVisible(true);
                mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
                // The dimmed ring is tinted gray here instead of white, since in this mode the
                // dimmed state keeps the full-color artwork.
                mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, COLOR_GRAY_SCREW, mScale));
                mThinScrewLayer.setVisible(false);
            } else if (HAND_TYPE_BOLD.equals(mHandType)) {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
                mScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
                mScrewLayer.setVisible(true);
                mColoredScrewLayer.setVisible(true);
                mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
                mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, COLOR_GRAY_SCREW, mScale));
                mThinScrewLayer.setVisible(false);
            } else {
                mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
                mScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
                mScrewLayer.setVisible(true);
                mColoredScrewLayer.setVisible(true);
                mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
                mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, COLOR_GRAY_SCREW, mScale));
                mThinScrewLayer.setVisible(false);
            }
        } else {
            mBackGroundLayer.setActiveDrawable(getBackgroundDrawable());
            mBackGroundLayer.setDimmedDrawable(getAmbientBackgroundDrawable(isTopChronoSet));
            mIndicatorsLayer.setDrawable(getIndicatorsDrawable(isTopChronoSet));
            mLogoLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_logo, mScale));
            mLogoLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_logo_ambient, mScale));
            mIndicatorsLayer.setVisibleWhenDimmed(false);
            mBatteryChronoLayer.setDisableAmbientMode(false);
            mDualBatteryChronoLayer.setDisableAmbientMode(false);
            mWeatherLayer.setDisableAmbientMode(false);
            mDateLayer.setDisableAmbientMode(false);
            mSecondTimeLayer.setDisableAmbientMode(false);
            if (HAND_TYPE_MEDIUM.equals(mHandType)) {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium, mScale, HAND_ANCHOR_POINT));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium_ambient, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium_ambient, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
                // No dimmed seconds hand: the hand is hidden in dimmed and off states anyway.
                mSecondsHandLayer.setDimmedDrawable(null);
                mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
                mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_medium_ambient, mScale));
                mScrewLayer.setVisible(true);
                mColoredScrewLayer.setVisible(true);
                mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
                mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, Color.WHITE, mScale));
                mThinScrewLayer.setVisible(false);
            } else if (HAND_TYPE_BOLD.equals(mHandType)) {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold, mScale, HAND_ANCHOR_POINT));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold_ambient, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold_ambient, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setDimmedDrawable(null);
                mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
                mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_medium_ambient, mScale));
                mScrewLayer.setVisible(true);
                mColoredScrewLayer.setVisible(true);
                mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
                mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, Color.WHITE, mScale));
                mThinScrewLayer.setVisible(false);
            } else {
                mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin, mScale, HAND_ANCHOR_POINT));
                mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin_ambient, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin, mScale, HAND_ANCHOR_POINT));
                mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin_ambient, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, mColor, mScale, HAND_ANCHOR_POINT));
                mSecondsHandLayer.setDimmedDrawable(null);
                mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
                mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_medium_ambient, mScale));
                mScrewLayer.setVisible(true);
                mColoredScrewLayer.setVisible(true);
                mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, mColor, mScale));
                mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, Color.WHITE, mScale));
                mThinScrewLayer.setVisible(false);
            }
        }
    }

    /**
     * Places four circular tap regions over the chrono slots. Centers are the slot's fractional
     * position times the watch size in pixels, so a fraction of 0.25 on a 320 px watch gives 80
     * px; the radius is 102 × scale / 2, which is 51 px at scale 1.0.
     */
    private void setTapRegions(int watchSize, float scale) {
        float radius = 102f * scale / 2;
        float centerX = ChronoPosition.LEFT.getPositionX() * watchSize;
        float centerY = ChronoPosition.LEFT.getPositionY() * watchSize;
        // Each region is registered together with its circle layer, and the same center and radius
        // are copied to that layer so the highlight covers exactly the tappable area.
        mTapController.addRegion(TAP_REGION_LEFT, new CircleRegion(centerX, centerY, radius), mLeftCircleLayer);
        mLeftCircleLayer.setCenterPixels(centerX, centerY);
        mLeftCircleLayer.setRadius(radius);
        mLeftCircleLayer.setColor(COLOR_FEEDBACK);
        mLeftCircleLayer.setVisible(false);
        centerX = ChronoPosition.RIGHT.getPositionX() * watchSize;
        centerY = ChronoPosition.RIGHT.getPositionY() * watchSize;
        mTapController.addRegion(TAP_REGION_RIGHT, new CircleRegion(centerX, centerY, radius), mRightCircleLayer);
        mRightCircleLayer.setCenterPixels(centerX, centerY);
        mRightCircleLayer.setRadius(radius);
        mRightCircleLayer.setColor(COLOR_FEEDBACK);
        centerX = ChronoPosition.BOTTOM.getPositionX() * watchSize;
        centerY = ChronoPosition.BOTTOM.getPositionY() * watchSize;
        mTapController.addRegion(TAP_REGION_BOTTOM, new CircleRegion(centerX, centerY, radius), mBottomCircleLayer);
        mBottomCircleLayer.setCenterPixels(centerX, centerY);
        mBottomCircleLayer.setRadius(radius);
        mBottomCircleLayer.setColor(COLOR_FEEDBACK);
        centerX = ChronoPosition.TOP.getPositionX() * watchSize;
        centerY = ChronoPosition.TOP.getPositionY() * watchSize;
        mTapController.addRegion(TAP_REGION_TOP, new CircleRegion(centerX, centerY, radius), mTopCircleLayer);
        mTopCircleLayer.setCenterPixels(centerX, centerY);
        mTopCircleLayer.setRadius(radius);
        mTopCircleLayer.setColor(COLOR_FEEDBACK);
    }

    /**
     * Receives the watch's low-bit-ambient capability and, once the store has loaded, writes it
     * into the stored settings if the two differ.
     */
    @Override
    protected void onPropertiesChanged(Bundle properties) {
        super.onPropertiesChanged(properties);
        Log.d(TAG, "onPropertiesChanged");
        for (String key : properties.keySet()) {
            Log.d(TAG, "-| " + key + " -> " + properties.get(key));
        }
        // A missing property is read as false, meaning no low-bit ambient.
        mHasLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        Log.d(TAG, "... watch.hasLowBit=" + mHasLowBitAmbient + ", store.hasLowBit=" + mSettingsStore.hasLowBitAmbient());
        // Before the store has loaded this only records the value in mHasLowBitAmbient; the store
        // listener applies it on the first load instead.
        if (mIsSettingsStoreLoaded) {
            if (mHasLowBitAmbient != mSettingsStore.hasLowBitAmbient()) {
                mSettingsStore.setHasLowBitAmbient(mHasLowBitAmbient);

                Log.d(TAG, "... containsAmbientDisabled=" + mSettingsStore.containsAmbientModeDisabled());
                // The default for disabling ambient mode follows the capability, with ambient off
                // when low-bit is false, but only when the user has not stored an explicit choice.
                if (!mSettingsStore.containsAmbientModeDisabled()) {
                    mSettingsStore.setAmbientModeDisabled(!mHasLowBitAmbient);
                }
                mSettingsStore.commit(getGoogleApiClient(), null);
                Log.d(TAG, "... commit");
                updateGraphics();
            }
        }
    }

    /**
     * On entering the ON state with an interactivity duration above 5000 ms, the wake lock is held
     * for that duration; for example 10000 keeps the screen on for 10 seconds, while 5000 or less
     * does nothing.
     */
    @Override
    protected void onWatchStateChanged(WatchFace.WatchState newWatchState) {
        super.onWatchStateChanged(newWatchState);
        if (newWatchState == WatchFace.WatchState.ON && mSettingsStore.getInteractivityDuration() > 5000) {
            mWakeLock.acquire(mSettingsStore.getInteractivityDuration());
        }
    }

    @Override
    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
        super.onTapCommand(tapType, x, y, eventTime);
        InteractivityOptions option = mSettingsStore.getInteractivityOption();
        // TAP_TYPE_TOUCH is the initial touch in the Wear tap API. The overlay shows on touch and
        // hides on any other tap type. In CHANGE_INFO_FIELD mode the per-region circles give the
        // feedback instead.
        if (tapType == TAP_TYPE_TOUCH &&
                option != InteractivityOptions.NOT_ACTIVATED &&
                option != InteractivityOptions.CHANGE_INFO_FIELD) {
            mOnClickFeedbackLayer.setVisible(true);
        } else {
            mOnClickFeedbackLayer.setVisible(false);
        }

        // In CHANGE_INFO_FIELD mode every tap type goes to the TapController, which decides
        // whether a region was hit and calls onRegionTapped; the face is redrawn so the circle
        // highlights update.
        if (option == InteractivityOptions.CHANGE_INFO_FIELD) {
            mTapController.onTapCommand(tapType, x, y, eventTime);
            mWatchFace.invalidateWatchFace();
        }

        // Actions run only on the initial touch, so one tap does not fire them again on its other
        // tap types.
        if (tapType == TAP_TYPE_TOUCH) {
            switch (option) {
                case OPEN_APP:
                    String packageName = mDefaultSettingsStore.getSelectedAppPackageName();
                    String className = mDefaultSettingsStore.getSelectedAppClassName();
                    // Does nothing when either the package or class name is empty; a launch that
                    // cannot be resolved is logged instead of crashing the service.
                    if (!(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className))) {
                        Intent intent = new Intent().setClassName(packageName, className);
                        try {
                            // A service has no task of its own, so the new-task flag is needed to
                            // start an activity from it.
                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException e) {
                            Log.w("WatchService", e);
                        }
                    }
                    break;
                case CHANGE_COLOR:
                    String currentColor = mSettingsStore.getColor("#f80000");
                    // Moves to the next palette entry and wraps with the modulo: the last entry
                    // "#bd33a4" (index 10) goes to index 0. A color not in the list gives indexOf
                    // −1, so it moves to the first entry.
                    int nextIndex = COLOR_ENTRY_VALUES.indexOf(currentColor) + 1;
                    mSettingsStore.setColor(COLOR_ENTRY_VALUES.get(nextIndex % COLOR_ENTRY_VALUES.size()));
                    // The redraw in the new color happens when the store listener is notified of
                    // this change, not here.
                    mSettingsStore.commit(null);
                    break;
            }
        }
    }

    /**
     * Publishes the watch level to the shared battery store, committing it, and then updates both
     * battery chrono layers directly.
     */
    @Override
    protected void onBatteryLevelChanged(float level01) {
        super.onBatteryLevelChanged(level01);
        WatchApplication.getInstance().getBatteryStore().setWatchBatteryLevel(level01);
        WatchApplication.getInstance().getBatteryStore().commit(null);
        mBatteryChronoLayer.setBatteryPercent(level01);
        mDualBatteryChronoLayer.setWatchBatteryPercent(level01);
    }

    @Override
    public void onDestroy() {
        // Null checks cover a service destroyed before onCreate assigned these fields.
        if (mSettingsStore != null) {
            mSettingsStore.unregisterListener(mSettingsStoreListener);
        }
        if (mTapController != null) {
            mTapController.removeAllRegions();
        }
        super.onDestroy();
    }

    @Override
    protected void prepareStyle(WatchFaceStyle.Builder builder) {
        super.prepareStyle(builder);
        builder.setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        builder.setStatusBarGravity(Gravity.CENTER);
        // Without accepting tap events the system would not deliver onTapCommand to this face.
        builder.setAcceptsTapEvents(true);
    }

    @Override
    protected void onTemperatureFormatChanged(TemperatureFormat temperatureFormat) {
        super.onTemperatureFormatChanged(temperatureFormat);
        // Redrawn at once because the shown temperature text depends on the format.
        mWeatherLayer.setTemperatureFormat(temperatureFormat);
        mWatchFace.invalidateWatchFace();
    }

    @Override
    protected void onWeatherStoreUpdated(WeatherStore store) {
        super.onWeatherStoreUpdated(store);
        mWeatherLayer.setTemperature(store.getTemperature(), store.getWeatherIcon(null));
    }

    protected Drawable getBackgroundDrawable() {
        if (isRound()) {
            return getScaledDrawable(R.drawable.watch_bg_round, mScale);
        } else {
            return getScaledDrawable(R.drawable.watch_bg_rectangular, mScale);
        }
    }

    /**
     * On round watches the ambient background is swapped for the short-top indicator art when a
     * top chrono is set; rectangular watches use one ambient background either way.
     */
    protected Drawable getAmbientBackgroundDrawable(boolean isTopChronoSet) {
        if (isRound()) {
            return getScaledDrawable(isTopChronoSet
                    ? R.drawable.watch_indicators_round_short_top_ambient
                    : R.drawable.watch_bg_round_ambient, mScale);
        } else {
            return getScaledDrawable(R.drawable.watch_bg_rectangular_ambient, mScale);
        }
    }

    /**
     * Same choice as the ambient background: round watches shorten the top indicators when a top
     * chrono is set, rectangular ones ignore the flag.
     */
    protected Drawable getIndicatorsDrawable(boolean isTopChronoSet) {
        if (isRound()) {
            return getScaledDrawable(isTopChronoSet
                    ? R.drawable.watch_indicators_round_short_top
                    : R.drawable.watch_indicators_round, mScale);
        } else {
            return getScaledDrawable(R.drawable.watch_indicators_rectangular, mScale);
        }
    }

    /**
     * Called when the window insets are applied, so the round/rectangular choice in the drawable
     * helpers is made again.
     */
    @Override
    protected void onApplyWindowInsets(WindowInsets insets) {
        updateGraphics();
    }

    private static boolean isTopChronoSet(SettingsStore settingsStore) {
        return settingsStore.getTopChrono() != ChronoType.NONE;
    }

    /**
     * Maps a chrono type to its single layer; null, NONE and any unlisted type give null, which
     * applyChronoPosition treats as an empty slot.
     */
    private ChronoLayer getChronoLayer(ChronoType type) {
        if (type != null) {
            switch (type) {
                case DATE:
                    return mDateLayer;
                case WEATHER:
                    return mWeatherLayer;
                case BATTERY:
                    return mBatteryChronoLayer;
                case SECOND_TIME:
                    return mSecondTimeLayer;
                case DUAL_BATTERY:
                    return mDualBatteryChronoLayer;
            }
        }
        return null;
    }

    private void applyChronoPosition(ChronoPosition position, ChronoType type) {
        ChronoLayer chronoLayer = getChronoLayer(type);
        if (chronoLayer != null) {
            chronoLayer.addPosition(position);
            chronoLayer.setVisible(true);
        }
    }

    @Override
    protected Drawable getScaledDrawableWithColor(int resId, int color, float scale) {
        return DrawableUtils.applyColor(getScaledDrawable(resId, scale), color);
    }

    /**
     * Same tinting as the three-argument form, but scales with an anchor point so tinted seconds
     * hands pivot like the other hands.
     */
    protected Drawable getScaledDrawableWithColor(int resId, int color, float scale, PointF anchorPoint) {
        return DrawableUtils.applyColor(getScaledDrawable(resId, scale, anchorPoint), color);
    }

    private Drawable getScaledDrawable(int resId, float scale, PointF anchorPoint) {
        return getScaledDrawable().getScaledDrawable(resId, scale, anchorPoint);
    }

    @Override
    public void onRegionTapped(int id, TapRegion region) {
        ChronoType[] values = ChronoType.values();
        switch (id) {
            case TAP_REGION_BOTTOM:
                ChronoType bottomChrono = mSettingsStore.getBottomChrono();
                mSettingsStore.setBottomChrono(values[(bottomChrono.ordinal() + 1) % values.length]);
                break;
            case TAP_REGION_LEFT:
                ChronoType leftChrono = mSettingsStore.getLeftChrono();
                mSettingsStore.setLeftChrono(values[(leftChrono.ordinal() + 1) % values.length]);
                break;
            case TAP_REGION_RIGHT:
                ChronoType rightChrono = mSettingsStore.getRightChrono();
                mSettingsStore.setRightChrono(values[(rightChrono.ordinal() + 1) % values.length]);
                break;
            case TAP_REGION_TOP:
                ChronoType topChrono = mSettingsStore.getTopChrono();
                mSettingsStore.setTopChrono(values[(topChrono.ordinal() + 1) % values.length]);
                break;
        }
        // The change is committed and drawn at once, without waiting for the store listener.
        mSettingsStore.commit(getGoogleApiClient(), null);
        updateGraphics();
    }

    /**
     * Runs on every store update, local or remote: it copies settings into fields and layers and
     * then rebuilds the face.
     */
    private DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean localChange) {
            Log.d(TAG, "onDataItemStoreUpdated(localChange=" + localChange + ")");
            mIsSettingsStoreLoaded = true;
            // On the first load, and only if the watch has already reported its capability, the
            // stored low-bit value is corrected; this covers properties that arrived before the
            // store was loaded.
            if (mIsFirstDataLoad && mHasLowBitAmbient != null && mHasLowBitAmbient != mSettingsStore.hasLowBitAmbient()) {
                mSettingsStore.setHasLowBitAmbient(mHasLowBitAmbient);
                if (!mSettingsStore.containsAmbientModeDisabled()) {
                    mSettingsStore.setAmbientModeDisabled(!mHasLowBitAmbient);
                }
                mSettingsStore.commit(getGoogleApiClient(), null);
            }

            // The fallback "#f80000" matches the initial mColor and the first entry of
            // COLOR_ENTRY_VALUES.
            mColor = Color.parseColor(mSettingsStore.getColor("#f80000"));
            mIsAmbientDisabled = mSettingsStore.isAmbientModeDisabled();
            // A missing hand type defaults to thin, which matches the initial field value.
            mHandType = mSettingsStore.getHandType(HAND_TYPE_THIN);
            mDateLayer.setStyleColor(mColor);
            mWeatherLayer.setStyleColor(mColor);
            mBatteryChronoLayer.setStyleColor(mColor);
            mDualBatteryChronoLayer.setStyleColor(mColor);
            mBatteryChronoLayer.setHandType(mHandType);
            mSecondTimeLayer.setHandType(mHandType);
            // The offset defaults to 0 when none is stored.
            mSecondTimeLayer.setTimeOffset(mSettingsStore.getSecondTimeOffset(0));
            mLogoTextLayer.setText(mSettingsStore.getLogoName(""));
            // updateGraphics runs after the fields above are set, because it reads mColor,
            // mHandType and mIsAmbientDisabled.
            updateGraphics();
            mWatchFace.invalidateWatchFace();
            // Cleared only at the end, so the low-bit check above runs on the first update only.
            mIsFirstDataLoad = false;
        }
    };
}
