/*
 * Turns accelerometer and magnetic field readings into a compass heading and tells the registered
 * listeners about each change. Sensor events and location updates both arrive at the same object.
 * Each sensor event stores the latest vector of its kind. Once both kinds have arrived, a rotation
 * matrix gives the azimuth, which is shifted by the declination of the last known location and
 * wrapped into 0 to 360. Nothing arrives until start is called, and stop ends both the sensor and
 * the location updates.
 */
package com.renvinor.utils;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Compass heading from the accelerometer and the magnetic field sensor. The heading is corrected
 * to true north with the magnetic declination once a location is known.
 */
public class OrientationManager implements SensorEventListener, LocationListener {

	/**
	 * Receives heading, location and accuracy changes.
	 */
	public interface OnChangedListener {
		void onOrientationChanged(OrientationManager orientationManager);

		void onLocationChanged(OrientationManager orientationManager);

		void onAccuracyChanged(OrientationManager orientationManager);
	}

	private final SensorManager sensorManager;
	private final LocationManager locationManager;
	private final List<OnChangedListener> listeners = new ArrayList<OnChangedListener>();
	/**
	 * Latest accelerometer and magnetic field vectors; each sensor's events overwrite its own
	 * array, and a rotation matrix needs both together.
	 */
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	/**
	 * Each flag is set by the first event of its kind, and no heading is computed until both are
	 * true.
	 */
	private boolean hasGravity, hasGeomagnetic;
	private float heading;
	/**
	 * Degrees added to the magnetic azimuth; it stays 0 until setLocation runs, so until then the
	 * heading is magnetic, not true.
	 */
	private float declination;

	public OrientationManager(SensorManager sensorManager, LocationManager locationManager) {
		this.sensorManager = sensorManager;
		this.locationManager = locationManager;
	}

	public void addOnChangedListener(OnChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Starts listening to the sensors and to the enabled location providers.
	 */
	public void start() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
		// Only enabled providers are used; a provider's last known fix gives a declination at
		// once, before any update arrives.
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				setLocation(last);
			}
			// Asks for updates about every 1000 ms with a minimum distance of 0, so a device that
			// is not moving still gets updates.
			locationManager.requestLocationUpdates(provider, 1000, 0, this);
		}
	}

	/**
	 * Stops listening to the sensors and to the location providers.
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
	}

	/**
	 * @return heading in degrees from true north, 0 to 360
	 */
	public float getHeading() {
		return heading;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, gravity, 0, 3);
			hasGravity = true;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}
		float[] rotation = new float[9];
		// getRotationMatrix returns false for readings it cannot use, and then neither the heading
		// nor the listeners are touched.
		if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			float azimuth = (float) Math.toDegrees(orientation[0]) + declination;
			// Wraps into 0 to 360: an azimuth of -170 with declination 5 gives -165, and (-165 %
			// 360 + 360) % 360 = 195.
			heading = (azimuth % 360 + 360) % 360;
			for (OnChangedListener listener : listeners) {
				listener.onOrientationChanged(this);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		for (OnChangedListener listener : listeners) {
			listener.onAccuracyChanged(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		setLocation(location);
		for (OnChangedListener listener : listeners) {
			listener.onLocationChanged(this);
		}
	}

	private void setLocation(Location location) {
		// The fix's own time and altitude go into the field model, so the declination matches that
		// place and date.
		declination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
				(float) location.getAltitude(), location.getTime()).getDeclination();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
