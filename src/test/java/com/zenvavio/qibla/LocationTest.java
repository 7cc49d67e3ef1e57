/*
 * Follows a fix from the activity's start to the qibla angle in its text view and to the compass
 * it creates. With Play services installed, the fragment uses the last known fix or else requests
 * updates until stop. Without Play services, the newer of the device's GPS and network fixes is
 * used, and with no fix nothing is drawn. The last two tests call QiblaCalculator and LocationUtil
 * directly. Each test empties the geocoder's answers, so place lookups find nothing.
 */
package com.zenvavio.qibla;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.zenvavio.qibla.util.LocationUtil;
import com.zenvavio.qibla.util.QiblaCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;

/** From onStart to the angle on screen: Play services' last fix, its updates, the device's fixes. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * The last known fixes set on this shadow before start are what the app reads.
	 */
	private final ShadowLocationManager locationManager = shadowOf(Device.locationManager());

	@Before
	public void noPlaceNames() {
		Device.DeviceGeocoder.addresses = new ArrayList<>();
	}

	private static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the work the activity posted during setup, so the fix is handled before the test
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String angle(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.qibla_angle_textview)).getText().toString();
	}

	private static CompassSurface compass(MainActivity activity) {
		return Device.find(activity.getWindow().getDecorView(), CompassSurface.class);
	}

	@Test
	public void lastFixOfPlayServicesGoesToTheCompass() {
		Device.playServices(true);
		locationManager.setLastKnownLocation(GPS_PROVIDER, Device.fix(GPS_PROVIDER, 51.5074, -0.1278, 1000));
		MainActivity activity = start().get();
		// The text shows the angle cut to a whole number: 118.987 gives 118, not 119.
		assertEquals(activity.getString(R.string.qibla_angle, 118), angle(activity));
		assertEquals(118.987, compass(activity).getQiblaDegree(), 0.01);
	}

	@Test
	public void withoutALastFixUpdatesAreRequestedUntilStop() {
		Device.playServices(true);
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		QiblaFragment fragment = (QiblaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.qibla_frame_layout);
		// Updates are requested at high accuracy every 10 s, and at most once a second.
		assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, fragment.mLocationRequest.getPriority());
		assertEquals(10000, fragment.mLocationRequest.getInterval());
		assertEquals(1000, fragment.mLocationRequest.getFastestInterval());
		// With no last fix, one GPS listener is registered, and neither the compass nor the angle
		// exists yet.
		assertEquals(1, locationManager.getLocationUpdateListeners(GPS_PROVIDER).size());
		assertNull(compass(activity));
		assertEquals("", angle(activity));

		locationManager.simulateLocation(Device.fix(GPS_PROVIDER, -6.2, 106.8, 1000));
		shadowOf(Looper.getMainLooper()).idle();
		// Jakarta's bearing of 295.16 is shown as 295.
		assertEquals(activity.getString(R.string.qibla_angle, 295), angle(activity));
		assertEquals(295.16, compass(activity).getQiblaDegree(), 0.01);

		// The next fix's compass takes the place of the last one.
		Location next = Device.fix(GPS_PROVIDER, 30.0444, 31.2357, 11000);
		// Both the wall time and the elapsed realtime are 10 s after the first fix, one full
		// update interval later.
		next.setElapsedRealtimeNanos(10_000_000_000L);
		locationManager.simulateLocation(next);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.qibla_angle, 136), angle(activity));
		assertEquals(136.14, compass(activity).getQiblaDegree(), 0.01);

		controller.pause().stop();
		// Stopping must remove every update listener, not just the GPS one.
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutPlayServicesTheNewerDeviceFixIsUsed() {
		Device.playServices(false);
		locationManager.setLastKnownLocation(GPS_PROVIDER, Device.fix(GPS_PROVIDER, 51.5074, -0.1278, 1000));
		// The network fix is newer, 2000 against 1000, so New York's bearing of 58.48 shows as 58
		// in place of London's.
		locationManager.setLastKnownLocation(NETWORK_PROVIDER, Device.fix(NETWORK_PROVIDER, 40.7128, -74.006, 2000));
		ActivityController<MainActivity> controller = start();
		assertEquals(controller.get().getString(R.string.qibla_angle, 58), angle(controller.get()));
		controller.pause().stop();
	}

	@Test
	public void withoutPlayServicesOrFixesThereIsNoCompass() {
		Device.playServices(false);
		ActivityController<MainActivity> controller = start();
		assertNull(compass(controller.get()));
		assertEquals("", angle(controller.get()));
		controller.pause().stop();
	}

	@Test
	public void bearingsToTheKaaba() {
		// Worked out independently, from the great circle through both points as vectors.
		assertEquals(118.9872, QiblaCalculator.calculateQiblaAngle(Device.fix(GPS_PROVIDER, 51.5074, -0.1278, 0)), 1e-3);
		assertEquals(58.4817, QiblaCalculator.calculateQiblaAngle(Device.fix(GPS_PROVIDER, 40.7128, -74.006, 0)), 1e-3);
		assertEquals(136.1373, QiblaCalculator.calculateQiblaAngle(Device.fix(GPS_PROVIDER, 30.0444, 31.2357, 0)), 1e-3);
		// On the Kaaba's meridian: due north from the south of it, due south from the north.
		assertEquals(0, QiblaCalculator.calculateQiblaAngle(Device.fix(GPS_PROVIDER, 0, 39.8262, 0)), 0);
		assertEquals(180, QiblaCalculator.calculateQiblaAngle(Device.fix(GPS_PROVIDER, 40, 39.8262, 0)), 0);
	}

	@Test
	public void betterLocationIsTheNewer() {
		Location older = Device.fix(GPS_PROVIDER, 1, 1, 1000);
		Location newer = Device.fix(NETWORK_PROVIDER, 2, 2, 2000);
		Location sameTime = Device.fix(NETWORK_PROVIDER, 3, 3, 1000);
		assertSame(newer, LocationUtil.getBetterLocation(older, newer));
		assertSame(newer, LocationUtil.getBetterLocation(newer, older));
		// When the times are equal the second argument wins. A null on either side yields the
		// other, and two nulls yield null.
		assertSame(sameTime, LocationUtil.getBetterLocation(older, sameTime));
		assertSame(older, LocationUtil.getBetterLocation(null, older));
		assertSame(older, LocationUtil.getBetterLocation(older, null));
		assertNull(LocationUtil.getBetterLocation(null, null));
	}
}
