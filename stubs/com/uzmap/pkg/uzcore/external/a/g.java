/*
 * Stand-in for the app engine (a host program that no registry serves): watches the accelerometer and
 * tells its listener when the device is shaken (more than 2.5 g, at most once in 500 ms).
 */
package com.uzmap.pkg.uzcore.external.a;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.uzmap.pkg.uzcore.c;

public class g implements SensorEventListener {
	private static final float SHAKE_G = 2.5f;
	private f listener;
	private SensorManager sensors;
	private long last;

	public void a(f listener) {
		this.listener = listener;
	}

	public void a() {
		sensors = (SensorManager) c.a().e.getSystemService(Context.SENSOR_SERVICE);
		sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void b() {
		if (sensors != null) {
			sensors.unregisterListener(this);
			sensors = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.uptimeMillis();
		if (force > SHAKE_G && now - last > 500) {
			last = now;
			listener.a();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
