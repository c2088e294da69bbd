/*
 * Builds an analog watch face for a widget as a set of layers on a WatchFace, then sets those
 * layers up again from the settings store each time updateLayout runs. init creates every layer in
 * a fixed order: background, indicators, logo, logo text, five complication layers, hands and
 * centre screws. It then calls updateLayout. updateLayout hides all complications and gives each
 * of the four positions to the layer its setting names. It picks hand and screw artwork by hand
 * type and sets either one drawable or an active/dimmed pair, depending on whether ambient mode is
 * disabled. onSizeChanged works out a new scale and rebuilds all layers at that scale.
 */
package net.bravazo.smartwatch.mobile.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.datastores.WeatherStore;
import co.caldevo.library.ui.CaldeVoView;
import co.caldevo.library.ui.TypefaceFactory;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.layers.DrawableLayer;
import co.caldevo.library.ui.layers.HourHandLayer;
import co.caldevo.library.ui.layers.MinuteHandLayer;
import co.caldevo.library.ui.layers.SecondsHandLayer;
import co.caldevo.library.ui.layers.TextLayer;

import net.bravazo.smartwatch.mobile.app.WatchApplication;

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
import pl.tellezo.commons.model.SettingsStore;

public class WatchWidgetView extends CaldeVoView {

	/**
	 * These are the values the hand-type setting is compared with in updateLayout. Thin is the
	 * default passed to getHandType, and any string that is neither medium nor bold also falls
	 * into the thin branch.
	 */
	public static final String HAND_TYPE_THIN = "thin";
	public static final String HAND_TYPE_MEDIUM = "medium";
	public static final String HAND_TYPE_BOLD = "bold";

	/**
	 * This is 100 px on the 320 px design, which gives 0.3125. It is used when the logo image is
	 * hidden, so the text sits higher than the LOW value of 0.3325 used when the logo is shown.
	 */
	private static final float LOGO_TEXT_POSITION_HIGH = 1f * 100 / WatchWidgetView.ORIGINAL_WATCH_FACE_SIZE;
	private static final float LOGO_TEXT_POSITION_LOW = 0.3325f;
	/**
	 * This is the design size the artwork was drawn for; onSizeChanged divides the view's shorter
	 * side by it to get mScale.
	 */
	private static final int ORIGINAL_WATCH_FACE_SIZE = 320;
	/**
	 * This grey tints the coloured centre ring's dimmed drawable only when ambient mode is
	 * disabled; the ambient-enabled branch tints it white instead.
	 */
	private static final int COLOR_GRAY_SCREW = Color.rgb(171, 173, 170);
	/**
	 * The same anchor is passed with every minute, hour and seconds hand drawable, so the three
	 * hands share one anchor; screw drawables are scaled without it.
	 */
	private static final PointF HAND_ANCHOR_POINT = new PointF(0.45945945f, 0.82631576f);
	/**
	 * The scale is set in init and in onSizeChanged, and it is applied to every drawable and to
	 * the logo text size.
	 */
	private float mScale;

	/**
	 * Both stores come from the WatchApplication singleton in init, and updateLayout reads them
	 * again on every call.
	 */
	private SettingsStore mSettingsStore;
	private WeatherStore mWeatherStore;

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Watch face layers
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private DrawableLayer mBackGroundLayer;
	private DrawableLayer mIndicatorsLayer;
	private DrawableLayer mLogoLayer;
	private TextLayer mLogoTextLayer;
	private DateChronoLayer mDateLayer;
	private WeatherChronoLayer mWeatherLayer;
	private BatteryChronoLayer mBatteryChronoLayer;
	private SecondTimeChronoLayer mSecondTimeLayer;
	private DualBatteryChronoLayer mDualBatteryChronoLayer;
	private MinuteHandLayer mMinuteHandLayer;
	private HourHandLayer mHourHandLayer;
	private SecondsHandLayer mSecondsHandLayer;
	/**
	 * Only one screw set is visible after each updateLayout: this layer and the coloured ring for
	 * medium or bold hands, or the thin screw layer for thin hands.
	 */
	private DrawableLayer mScrewLayer;
	private DrawableLayer mColoredScrewLayer;
	private DrawableLayer mThinScrewLayer;
	/**
	 * The face is obtained from the superclass and holds every layer added in init; onSizeChanged
	 * empties it before rebuilding.
	 */
	private WatchFace mWatchFace;

	/**
	 * The layers are built right here, so WatchApplication must already provide its settings,
	 * weather and battery stores when the view is constructed.
	 */
	public WatchWidgetView(Context context, float scale) {
		super(context);
		init(context, scale);
	}

	/**
	 * init runs both from the constructor and from onSizeChanged. It captures the scale before any
	 * layer is created, because the complication layers and the text size take the scale when they
	 * are built.
	 */
	private void init(Context context, float scale) {
		mScale = scale;
		WatchApplication watchApplication = WatchApplication.getInstance();
		mWatchFace = getWatchFace();

		mSettingsStore = watchApplication.getSettingsStore();
		mWeatherStore = WatchApplication.getInstance().getWeatherStore();

		// BACKGROUND
		mBackGroundLayer = new DrawableLayer();
		mWatchFace.addLayer(mBackGroundLayer);

		// INDICATORS
		mIndicatorsLayer = new DrawableLayer();
		mWatchFace.addLayer(mIndicatorsLayer);

		// WATCH LOGO
		mLogoLayer = new DrawableLayer();
		// The logo has a fixed vertical position, while the logo text position is chosen in
		// updateLayout depending on whether the logo is shown.
		mLogoLayer.setPositionY(0.414375f);
		mWatchFace.addLayer(mLogoLayer);

		// LOGO TEXT
		mLogoTextLayer = new TextLayer();
		mLogoTextLayer.setBaseLineAnchor(true);
		mLogoTextLayer.setTextSize(24f * mScale);
		// The text stays empty until updateLayout sets it from the logo-name setting.
		mLogoTextLayer.setText("");
		mLogoTextLayer.setTypeface(TypefaceFactory.get(context, Fonts.CORONET));
		mLogoTextLayer.setActiveColor(Color.rgb(228, 227, 224));
		mLogoTextLayer.setDimmedColor(Color.WHITE);
		mWatchFace.addLayer(mLogoTextLayer);

		// Each complication layer starts with no positions and gets them only from
		// applyChronoPosition during updateLayout.
		mDateLayer = new DateChronoLayer(context, getScaledDrawable(), mScale);
		mWatchFace.addLayer(mDateLayer);

		mWeatherLayer = new WeatherChronoLayer(context, getScaledDrawable(), mScale);
		mWatchFace.addLayer(mWeatherLayer);

		mBatteryChronoLayer = new BatteryChronoLayer(getScaledDrawable(), mScale);
		mWatchFace.addLayer(mBatteryChronoLayer);

		mSecondTimeLayer = new SecondTimeChronoLayer(getScaledDrawable(), mScale);
		mWatchFace.addLayer(mSecondTimeLayer);

		mDualBatteryChronoLayer = new DualBatteryChronoLayer(getScaledDrawable(), mScale);
		mWatchFace.addLayer(mDualBatteryChronoLayer);

		// MINUTE HAND LAYER
		mMinuteHandLayer = new MinuteHandLayer();
		mWatchFace.addLayer(mMinuteHandLayer);

		// HOUR HAND LAYER
		mHourHandLayer = new HourHandLayer();
		mWatchFace.addLayer(mHourHandLayer);

		// THIN SCREW LAYER
		mThinScrewLayer = new DrawableLayer();
		// The thin screw is added before the seconds hand, while the medium screw and ring layers
		// are added after it.
		mWatchFace.addLayer(mThinScrewLayer);

		// SECONDS HAND LAYER
		mSecondsHandLayer = new SecondsHandLayer();
		// The seconds hand jumps rather than sweeps and is marked visible in both dimmed and off
		// states. In the ambient-enabled branch its dimmed drawable is set to null.
		mSecondsHandLayer.setSweepSeconds(false);
		mSecondsHandLayer.setVisibleWhenDimmed(true);
		mSecondsHandLayer.setVisibleWhenOff(true);
		mWatchFace.addLayer(mSecondsHandLayer);

		// MIDDLE SCREW LAYER
		mScrewLayer = new DrawableLayer();
		mWatchFace.addLayer(mScrewLayer);

		// MIDDLE COLORED LAYER
		mColoredScrewLayer = new DrawableLayer();
		mWatchFace.addLayer(mColoredScrewLayer);

		// This first layout sets all drawables, since every layer is created without one.
		updateLayout();

	}

	/**
	 * Clearing comes first because applyChronoPosition only adds positions. Without the clear,
	 * positions from an earlier call would remain on a layer after the setting changed.
	 */
	@Override
	public void updateLayout() {
		// Hide all chrono layers
		mDateLayer.setVisible(false);
		mWeatherLayer.setVisible(false);
		mBatteryChronoLayer.setVisible(false);
		mSecondTimeLayer.setVisible(false);
		mDualBatteryChronoLayer.setVisible(false);

		// Clear all chrono positions
		mDateLayer.clearPositions();
		mWeatherLayer.clearPositions();
		mBatteryChronoLayer.clearPositions();
		mSecondTimeLayer.clearPositions();
		mDualBatteryChronoLayer.clearPositions();

		// If left and right are both DATE, the date layer ends up with two positions. A NONE or
		// null setting maps to no layer, so that position stays empty.
		applyChronoPosition(ChronoPosition.LEFT, mSettingsStore.getLeftChrono());
		applyChronoPosition(ChronoPosition.RIGHT, mSettingsStore.getRightChrono());
		applyChronoPosition(ChronoPosition.TOP, mSettingsStore.getTopChrono());
		applyChronoPosition(ChronoPosition.BOTTOM, mSettingsStore.getBottomChrono());

		// A top complication hides the logo and its text. On a round widget it also switches to
		// the short-top indicator artwork.
		boolean isTopChrono = isTopChronoSet(mSettingsStore);
		String handType = mSettingsStore.getHandType(HAND_TYPE_THIN);
		boolean ambientModeDisabled = mSettingsStore.isAmbientModeDisabled();
		// This uses red "#f80000" when no colour is stored. Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		int color = Color.parseColor(mSettingsStore.getColor("#f80000"));

		mDateLayer.setStyleColor(color);
		mWeatherLayer.setStyleColor(color);
		mWeatherLayer.setTemperatureFormat(WeatherCheckingService.getTemperatureFormat());
		// Weather, battery and second-time values are pushed on every call, even to layers that
		// were left hidden above.
		mWeatherLayer.setTemperature(mWeatherStore.getTemperature(), mWeatherStore.getWeatherIcon(null));

		mBatteryChronoLayer.setStyleColor(color);
		// The value 1f is the default passed to the battery store's getter.
		mBatteryChronoLayer.setBatteryPercent(
				WatchApplication.getInstance().getBatteryStore().getWatchBatteryLevel(1f));

		mDualBatteryChronoLayer.setStyleColor(color);
		mDualBatteryChronoLayer.setWatchBatteryPercent(
				WatchApplication.getInstance().getBatteryStore().getWatchBatteryLevel(1f));
		mDualBatteryChronoLayer.setPhoneBatteryPercent(
				WatchApplication.getInstance().getBatteryStore().getPhoneBatteryLevel(1f));

		mBatteryChronoLayer.setHandType(handType);
		mSecondTimeLayer.setHandType(handType);
		// 0L is the default when no second-time offset is stored.
		mSecondTimeLayer.setTimeOffset(mSettingsStore.getSecondTimeOffset(0L));

		mLogoTextLayer.setText(mSettingsStore.getLogoName(""));

		// There are three outcomes. A top complication hides both logo layers. A disabled logo
		// hides the image and raises the text to the HIGH position. Otherwise both are shown, with
		// the text at the LOW position.
		if (isTopChrono) {
			mLogoLayer.setVisible(false);
			mLogoTextLayer.setVisible(false);
		} else {
			if (mSettingsStore.isLogoDisabled()) {
				mLogoLayer.setVisible(false);
				mLogoTextLayer.setPositionY(LOGO_TEXT_POSITION_HIGH);
				mLogoTextLayer.setVisible(true);
			} else {
				// This branch runs only when no top complication is set, so isTopChronoSet returns
				// false here and the logo is made visible.
				mLogoLayer.setVisible(!isTopChronoSet(mSettingsStore));
				mLogoTextLayer.setPositionY(LOGO_TEXT_POSITION_LOW);
				mLogoTextLayer.setVisible(true);
			}
		}

		// With ambient mode disabled, each layer gets a single drawable via setDrawable. Otherwise
		// each gets an active drawable plus a separate dimmed drawable for ambient mode.
		if (ambientModeDisabled) {
			mBackGroundLayer.setDrawable(getBackgroundDrawable());
			mIndicatorsLayer.setDrawable(getIndicatorsDrawable(isTopChrono));
			mLogoLayer.setDrawable(getScaledDrawable(R.drawable.watch_logo, mScale));

			// Indicators are marked visible when dimmed only in this branch; the ambient-enabled
			// branch sets this to false.
			mIndicatorsLayer.setVisibleWhenDimmed(true);

			mBatteryChronoLayer.setDisableAmbientMode(true);
			mDualBatteryChronoLayer.setDisableAmbientMode(true);
			mWeatherLayer.setDisableAmbientMode(true);
			mDateLayer.setDisableAmbientMode(true);
			mSecondTimeLayer.setDisableAmbientMode(true);


			// The medium and bold branches differ only in the minute and hour hand artwork. Both
			// use the medium seconds hand, the medium screw and the medium ring.
			if (HAND_TYPE_MEDIUM.equals(handType)) {
				mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, color, mScale, HAND_ANCHOR_POINT));
				mScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
				mScrewLayer.setVisible(true);
				mColoredScrewLayer.setVisible(true);
				mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, color, mScale));
				// The ring's dimmed drawable is tinted grey here rather than with the chosen
				// colour.
				mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, COLOR_GRAY_SCREW, mScale));
				mThinScrewLayer.setVisible(false);
			} else if (HAND_TYPE_BOLD.equals(handType)) {
				mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, color, mScale, HAND_ANCHOR_POINT));
				mScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
				mScrewLayer.setVisible(true);
				mColoredScrewLayer.setVisible(true);
				mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, color, mScale));
				mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, COLOR_GRAY_SCREW, mScale));
				mThinScrewLayer.setVisible(false);
			} else {
				mMinuteHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_thin, color, mScale, HAND_ANCHOR_POINT));
				// Thin hands hide both medium screw layers and show the thin screw instead.
				mScrewLayer.setVisible(false);
				mColoredScrewLayer.setVisible(false);
				mThinScrewLayer.setVisible(true);
				mThinScrewLayer.setDrawable(getScaledDrawable(R.drawable.watch_middle_thin, mScale));
			}

		} else {
			// On a round widget with a top complication, the dimmed background uses the short-top
			// ambient indicator artwork.
			mBackGroundLayer.setActiveDrawable(getBackgroundDrawable());
			mBackGroundLayer.setDimmedDrawable(getAmbientBackgroundDrawable(isTopChrono));
			mIndicatorsLayer.setDrawable(getIndicatorsDrawable(isTopChrono));
			mLogoLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_logo, mScale));
			mLogoLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_logo_ambient, mScale));

			mIndicatorsLayer.setVisibleWhenDimmed(false);

			mBatteryChronoLayer.setDisableAmbientMode(false);
			mDualBatteryChronoLayer.setDisableAmbientMode(false);
			mWeatherLayer.setDisableAmbientMode(false);
			mDateLayer.setDisableAmbientMode(false);
			mSecondTimeLayer.setDisableAmbientMode(false);

			if (HAND_TYPE_MEDIUM.equals(handType)) {
				mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium, mScale, HAND_ANCHOR_POINT));
				mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_medium_ambient, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_medium_ambient, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, color, mScale, HAND_ANCHOR_POINT));
				// Only an active drawable is set for the seconds hand; its dimmed slot is set to
				// null.
				mSecondsHandLayer.setDimmedDrawable(null);
				mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
				mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_medium_ambient, mScale));
				mScrewLayer.setVisible(true);
				mColoredScrewLayer.setVisible(true);
				mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, color, mScale));
				// In this branch the ring's dimmed drawable is tinted white, not the grey used
				// when ambient mode is disabled.
				mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, Color.WHITE, mScale));
				mThinScrewLayer.setVisible(false);
			} else if (HAND_TYPE_BOLD.equals(handType)) {
				mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold, mScale, HAND_ANCHOR_POINT));
				mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_bold_ambient, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_bold_ambient, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_medium, color, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setDimmedDrawable(null);
				mScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_medium, mScale));
				mScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_medium_ambient, mScale));
				mScrewLayer.setVisible(true);
				mColoredScrewLayer.setVisible(true);
				mColoredScrewLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, color, mScale));
				mColoredScrewLayer.setDimmedDrawable(getScaledDrawableWithColor(R.drawable.watch_middle_ring_medium, Color.WHITE, mScale));
				mThinScrewLayer.setVisible(false);
			} else {
				mMinuteHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin, mScale, HAND_ANCHOR_POINT));
				mMinuteHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_minute_hand_thin_ambient, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin, mScale, HAND_ANCHOR_POINT));
				mHourHandLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_hour_hand_thin_ambient, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setActiveDrawable(getScaledDrawableWithColor(R.drawable.watch_seconds_hand_thin, color, mScale, HAND_ANCHOR_POINT));
				mSecondsHandLayer.setDimmedDrawable(null);
				mScrewLayer.setVisible(false);
				mColoredScrewLayer.setVisible(false);
				mThinScrewLayer.setVisible(true);
				mThinScrewLayer.setActiveDrawable(getScaledDrawable(R.drawable.watch_middle_thin, mScale));
				mThinScrewLayer.setDimmedDrawable(getScaledDrawable(R.drawable.watch_middle_thin_ambient, mScale));
			}
		}

		// The face is asked to redraw once, after every layer has been changed.
		mWatchFace.invalidateWatchFace();
	}

	@Override
	protected void onSizeChanged(int w, int h) {
		// Scale is the shorter side over the 320 px design size, so a 480x480 view gives 1.5 and a
		// 360x400 view gives 1.125. The layers take the scale when they are built, so they are
		// built again at the new one, and init's updateLayout then sets their drawables.
		mScale = (float) Math.min(w, h) / ORIGINAL_WATCH_FACE_SIZE;
		// The old layers must be removed before init adds fresh ones; otherwise both sets would be
		// on the face.
		mWatchFace.removeAllLayers();
		init(getContext(), mScale);
	}

	/**
	 * Only NONE counts as unset; any other value, including null, counts as set.
	 */
	private static boolean isTopChronoSet(SettingsStore store) {
		return store.getTopChrono() != ChronoType.NONE;
	}

	/**
	 * This only adds a position and marks the layer visible. It relies on updateLayout having
	 * already cleared and hidden every layer.
	 */
	private void applyChronoPosition(ChronoPosition position, ChronoType chronoType) {
		ChronoLayer chronoLayer = getChronoLayer(chronoType);
		if (chronoLayer != null) {
			chronoLayer.addPosition(position);
			chronoLayer.setVisible(true);
		}
	}

	/**
	 * Only the five listed types map to a layer. NONE, any other value and null all return null,
	 * which applyChronoPosition skips.
	 */
	private ChronoLayer getChronoLayer(ChronoType chronoType) {
		ChronoLayer chronoLayer = null;
		if (chronoType != null) {
			switch (chronoType) {
				case DATE:
					chronoLayer = mDateLayer;
					break;
				case WEATHER:
					chronoLayer = mWeatherLayer;
					break;
				case BATTERY:
					chronoLayer = mBatteryChronoLayer;
					break;
				case SECOND_TIME:
					chronoLayer = mSecondTimeLayer;
					break;
				case DUAL_BATTERY:
					chronoLayer = mDualBatteryChronoLayer;
					break;
			}
		}
		return chronoLayer;
	}

	/**
	 * The shape comes from isRound, which reads a widget setting rather than measuring the view.
	 */
	protected Drawable getBackgroundDrawable() {
		return isRound() ? getScaledDrawable(R.drawable.watch_bg_round, mScale) : getScaledDrawable(R.drawable.watch_bg_rectangular, mScale);
	}

	/**
	 * On a round widget, the short-top ambient indicator artwork takes the place of the ambient
	 * background when a top complication is set. The rectangular artwork ignores isTopChrono.
	 */
	protected Drawable getAmbientBackgroundDrawable(boolean isTopChrono) {
		return isRound() ? getScaledDrawable(isTopChrono ? R.drawable.watch_indicators_round_short_top_ambient : R.drawable.watch_bg_round_ambient, mScale) : getScaledDrawable(R.drawable.watch_bg_rectangular_ambient, mScale);
	}

	/**
	 * The round indicator artwork has a short-top variant to leave room for a top complication;
	 * the rectangular artwork has only one version.
	 */
	protected Drawable getIndicatorsDrawable(boolean isTopChrono) {
		return isRound() ? getScaledDrawable(isTopChrono ? R.drawable.watch_indicators_round_short_top : R.drawable.watch_indicators_round, mScale) : getScaledDrawable(R.drawable.watch_indicators_rectangular, mScale);
	}

	/**
	 * This variant passes an anchor point to the scaled-drawable helper from the superclass; it is
	 * used for all hand artwork.
	 */
	private Drawable getScaledDrawable(int resId, float scale, PointF anchorPoint) {
		return getScaledDrawable().getScaledDrawable(resId, scale, anchorPoint);
	}

	/**
	 * The drawable is scaled first and then tinted by DrawableUtils.applyColor; the coloured ring
	 * drawables go through this override.
	 */
	@Override
	protected Drawable getScaledDrawableWithColor(int resId, int color, float scale) {
		return DrawableUtils.applyColor(getScaledDrawable(resId, scale), color);
	}

	/**
	 * This is the anchored version of the tint helper, used for the seconds hand so it shares
	 * HAND_ANCHOR_POINT with the other hands.
	 */
	protected Drawable getScaledDrawableWithColor(int resId, int color, float scale, PointF anchorPoint) {
		return DrawableUtils.applyColor(getScaledDrawable(resId, scale, anchorPoint), color);
	}

	/**
	 * Roundness is taken from the widget-round setting, so a settings change alters which
	 * background and indicator artwork the drawable getters choose.
	 */
	@Override
	public boolean isRound() {
		return mSettingsStore.getIsWidgetRound();
	}

}
