/*
 * Turns accelerometer readings into shake callbacks. An event counts as a movement when its
 * magnitude differs from gravity by at least MIN_FORCE. A gap longer than MAX_PAUSE since the last
 * movement restarts the count, and the third movement in a row fires the listener and resets the
 * count. mMovements and mLastMovementTime carry this state from one event to the next.
 */
package SeltaRio.Chinese;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells a shake from accelerometer events: several strong movements in quick succession. A phone
 * lying still (gravity alone) or a single bump is no shake.
 */
public class ShakeEventListener implements SensorEventListener {

	/** Acceleration beyond gravity, in m/s^2, that counts as one strong movement. */
	private static final float MIN_FORCE = 8;

	/** Strong movements that make a shake. */
	private static final int MIN_MOVEMENTS = 3;

	/** Longest pause between two movements of one shake, in ns (event timestamps). */
	private static final long MAX_PAUSE = 400000000L;

	private OnShakeListener mShakeListener;

	private int mMovements = 0;
	private long mLastMovementTime = 0;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// Example: x=15, y=0, z=9.81 gives sqrt(225+96.2)≈17.92, minus 9.81 is about 8.11, which
		// clears MIN_FORCE. A phone lying still gives about 0.
		float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z)
				- SensorManager.GRAVITY_EARTH);
		if (force < MIN_FORCE) {
			return;
		}

		// The very first movement also resets the count, because its timestamp is far past the
		// initial mLastMovementTime of 0.
		if (se.timestamp - mLastMovementTime > MAX_PAUSE) {
			mMovements = 0;
		}
		mLastMovementTime = se.timestamp;
		mMovements++;

		// The count is reset before the callback, so a continued shake needs three more movements
		// to fire again.
		if (mMovements >= MIN_MOVEMENTS) {
			mMovements = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
