/*
 * Turns raw accelerometer readings into shake events. Each reading's magnitude is divided by
 * standard gravity and compared with a threshold, and the time of the last reported shake spaces
 * events out. Registration happens in the constructor, so readings that arrive before
 * setOnShakeListener are dropped by the null check.
 */
package com.lorvirio.main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until pause(), and calls onShake when the
 * acceleration exceeds SHAKE_FORCE times gravity, at most once a second.
 */
public class ShakeListener implements SensorEventListener
{
	private static final float SHAKE_FORCE = 2.5f;
	private static final long SHAKE_GAP_MS = 1000;

	public interface OnShakeListener
	{
		void onShake();
	}

	private SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	/**
	 * Starts at 0, so the first strong reading always passes the one-second gap check.
	 */
	private long mLastShake;

	public ShakeListener(Context context)
	{
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener)
	{
		mShakeListener = listener;
	}

	public void pause()
	{
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// This gives the magnitude in g. At rest it is about 1, while readings of 30, 30 and 9.8
		// give about 43.5 / 9.81 ≈ 4.4, which is above 2.5.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (force > SHAKE_FORCE && now - mLastShake > SHAKE_GAP_MS && mShakeListener != null)
		{
			mLastShake = now;
			mShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
