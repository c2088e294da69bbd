/*
 * Abstract View that hosts a watch face: it draws a root CompoundBasicLayer on each frame, keeps a
 * Calendar current, and holds a GoogleApiClient for the Wearable API. Attaching to a window counts
 * as becoming visible: the watch state goes ON, the client connects and a time-zone receiver is
 * registered. Detaching destroys the layers, moves the state to OFF, unregisters the receiver and
 * disconnects. Subclasses add layers through addLayer, react to size through the abstract
 * onSizeChanged(int, int), and read time and geometry through the WatchFace getters.
 */
package co.caldevo.library.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import co.caldevo.library.ui.layers.CompoundBasicLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("WrongCall")
public abstract class CaldeVoView extends View implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WatchFace {

	private static final String TAG = "CaldeVoService";

	private ScaledDrawable mScaledDrawable;
	/**
	 * Starts at OFF, so the first attach is a real change and the layers receive an ON
	 * notification.
	 */
	private WatchState mWatchState = WatchState.OFF;

	private boolean mIsRound = false;
	private boolean mVisible = false;

	private float mWidth;
	private float mHeight;

	private final Calendar mCalendar = Calendar.getInstance();
	private final PointF mWatchCenter = new PointF();
	private final CompoundBasicLayer mRootLayer = new CompoundBasicLayer();
	/**
	 * Field initialisers run after the View super constructor, so getContext() already returns the
	 * constructor's context here.
	 */
	private final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(getContext())
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Wearable.API)
			.build();

	private final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The zone id comes from the broadcast's "time-zone" extra. The time is refreshed at
			// once so the next draw uses the new zone.
			final TimeZone timeZone = TimeZone.getTimeZone(intent.getStringExtra("time-zone"));
			mCalendar.setTimeZone(timeZone);
			mCalendar.setTimeInMillis(System.currentTimeMillis());
		}
	};

	public CaldeVoView(Context context) {
		super(context);
		init();
	}

	public CaldeVoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CaldeVoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Log.d(TAG, "CaldeVoService initialization.");

		mScaledDrawable = ScaledDrawable.getInstance(getContext());
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "Called onAttachedToWindow()");
		onVisibilityChanged(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "Called onDetachedFromWindow()");
		// Layers are destroyed before the state switches to OFF, so they receive the OFF
		// notification after destroy.
		mRootLayer.destroy(this);
		onVisibilityChanged(false);
	}

	/**
	 * Registers a broadcast receiver but does not throw IllegalArgumentException
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Returns null when registration fails with IllegalArgumentException, the same value a
		// successful registration returns when there is no sticky broadcast.
		Intent result = null;
		try {
			result = getContext().registerReceiver(receiver, filter);
		} catch (IllegalArgumentException e) {
			// ignore
		}
		return result;
	}

	/**
	 * Unregisters broadcast receiver but does not throw IllegalArgumentException
	 */
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Swallowing the exception lets onVisibilityChanged(false) finish even if the receiver was
		// never registered or was already removed.
		try {
			getContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "Called onSizeChanged(w=" + w + ", h=" + h +")");
		// Forwards to the two-argument abstract overload, so subclasses see only the new size.
		onSizeChanged(w, h);
	}

	/**
	 * Called when watch face size changes.
	 */
	protected abstract void onSizeChanged(int w, int h);

	/**
	 * Called when watch face should update its layout.
	 */
	public abstract void updateLayout();

	private void onVisibilityChanged(boolean visible) {
		Log.d(TAG, "Called onVisibilityChanged(visible=" + visible + ")");
		mVisible = visible;
		updateWatchState(mVisible);
		invalidate();
		if (visible) {
			mGoogleApiClient.connect();
			// The calendar is reset to the default zone here because zone changes made while
			// detached were never received.
			registerReceiver(mTimeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
			mCalendar.setTimeZone(TimeZone.getDefault());
			mCalendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			unregisterReceiver(mTimeZoneReceiver);
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * Called when watch face state changes
	 */
	protected void onWatchStateChanged(WatchState state) {
		Log.d(TAG, "Called onWatchStateChanged(state=" + state + ")");
	}

	protected void onTimeTick() {
		Log.d(TAG, "Called onTimeTick()");
	}

	protected GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	protected final WatchFace getWatchFace() {
		return this;
	}

	private boolean shouldTimerBeRunning() {
		return mVisible;
	}

	@Override
	public ScaledDrawable getScaledDrawable() {
		return mScaledDrawable;
	}

	protected Drawable getScaledDrawable(int drawableRes, float scale) {
		return mScaledDrawable.getScaledDrawable(drawableRes, scale);
	}

	protected Drawable getScaledDrawableWithColor(int drawableRes, int color, float scale) {
		return mScaledDrawable.getScaledDrawableWithColor(drawableRes, color, scale);
	}

	@Override
	public WatchState getWatchState() {
		return mWatchState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The face is treated as square using the larger canvas side: a 320 by 290 canvas gives a
		// width and height of 320 and a centre of (160, 160).
		mWidth = Math.max(canvas.getWidth(), canvas.getHeight());
		mHeight = mWidth;
		mWatchCenter.set(mWidth * 0.5f, mHeight * 0.5f);
		// Refreshing the time on every draw keeps getCalendar and getCurrentTime in step with the
		// frame being drawn.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		canvas.drawColor(Color.TRANSPARENT);
		mRootLayer.draw(this, canvas);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "Called onConnected: " + connectionHint);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "Called onConnectionSuspended: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "Called onConnectionFailed: " + result);
	}

	@Override
	public PointF getWatchFaceCenter() {
		// The same PointF is returned every time and is set in place on each draw, so any changes
		// a caller makes are overwritten by the next frame.
		return mWatchCenter;
	}

	@Override
	public float getWatchFaceWidth() {
		return mWidth;
	}

	@Override
	public float getWatchFaceHeight() {
		return mHeight;
	}

	@Override
	public void invalidateWatchFace() {
		invalidate();
	}

	@Override
	public void postInvalidateWatchFace() {
		postInvalidate();
	}

	@Override
	public Calendar getCalendar() {
		return mCalendar;
	}

	@Override
	public long getCurrentTime() {
		return mCalendar.getTimeInMillis();
	}

	@Override
	public void addLayer(WatchFaceLayer layer) {
		Log.d(TAG, "Called addLayer(layer=" + layer + ")");
		mRootLayer.addLayer(layer);
	}

	@Override
	public void removeAllLayers() {
		Log.d(TAG, "Called removeAllLayers()");
		mRootLayer.removeAllLayers(this);
	}

	private void updateWatchState(boolean isVisible) {
		Log.d(TAG, "Called updateWatchState(isVisible=" + isVisible + ")");
		final WatchState state = isVisible ? WatchState.ON : WatchState.OFF;
		// Layers and then the subclass are notified only on an actual change, so repeated
		// visibility events with the same value do nothing.
		if (state != mWatchState) {
			mWatchState = state;
			mRootLayer.onWatchStateChanged(CaldeVoView.this, mWatchState);
			onWatchStateChanged(state);
		}
	}

	@Override
	public boolean isRound() {
		return mIsRound;
	}
}
