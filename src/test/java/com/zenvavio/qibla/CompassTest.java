/*
 * Drives the compass of a running MainActivity through fake sensors and Device's bitmap-backed
 * surface, then checks its layout, its dial's target, its easing per frame and the drawn pixels.
 * Setup seeds a London fix with Play services present so that the activity builds the compass,
 * then idles the main looper 100 ms so the compass gets laid out. Teardown destroys the surface so
 * the drawing thread stops between tests. Pixel checks need create() first and settle() between a
 * turn and a read.
 */
package com.zenvavio.qibla;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/** The compass of the app, given a fix in London (qibla 118.99 degrees), drawn and turned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassTest {

	private SensorManager sensors;
	private ActivityController<MainActivity> controller;
	private CompassSurface compass;

	@Before
	public void start() {
		Device.DeviceGeocoder.addresses = new ArrayList<>();
		Device.playServices(true);
		sensors = Device.sensors();
		shadowOf(Device.locationManager()).setLastKnownLocation(GPS_PROVIDER, Device.fix(GPS_PROVIDER, 51.5074, -0.1278, 1000));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		compass = Device.find(controller.get().getWindow().getDecorView(), CompassSurface.class);
	}

	@After
	public void stop() {
		Device.Surface.of(compass).destroy();
	}

	/** Waits for the drawing thread to turn the dial to its target and draw once more. */
	private void settle() throws InterruptedException {
		// Polls at most 300 times at 10 ms, about 3 s, until the remaining turn is under half a
		// degree. The final 60 ms lets a frame with the last angle reach the bitmap.
		for (int i = 0; i < 300 && Math.abs(compass.calcRotation()) > 0.5f; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(60);
	}

	private int pixelAt(double degreesFromTop, double fractionOfRadius) {
		// Angles run clockwise from the top of the view. For example, 90 degrees at 0.5 of the
		// radius samples the point a quarter width right of centre, at mid height.
		double radius = compass.getWidth() / 2.0 * fractionOfRadius, angle = Math.toRadians(degreesFromTop);
		Bitmap frame = Device.Surface.of(compass).frame();
		return frame.getPixel((int) (compass.getWidth() / 2.0 + radius * Math.sin(angle)), (int) (compass.getHeight() / 2.0 - radius * Math.cos(angle)));
	}

	private int marker() {
		// Samples the pixel on the vertical centre line, 6 px above the given fraction of the
		// width.
		return Device.Surface.of(compass).frame().getPixel(compass.getWidth() / 2, (int) (0.09894737f * compass.getWidth()) - 6);
	}

	@Test
	public void drawsTheDialWithTheQiblaArrowTurnedWithThePhone() throws InterruptedException {
		View parent = (View) compass.getParent();
		// The view must be square, 50 px narrower than the screen and centred vertically in its
		// parent.
		assertEquals(controller.get().getResources().getDisplayMetrics().widthPixels - 50, compass.getWidth());
		assertEquals(compass.getWidth(), compass.getHeight());
		assertEquals((parent.getHeight() - compass.getHeight()) / 2, compass.getTop());
		Device.Surface.of(compass).create();
		Device.turnTo(sensors, 90);
		settle();
		// The arrow points 119 degrees right of north; the phone's top points east.
		int arrow = pixelAt(119 - 90, 0.5), dial = pixelAt(119 - 90 + 180, 0.5);
		assertTrue(Color.red(arrow) > 200 && Color.green(arrow) < 100);
		assertTrue(Color.green(dial) > 200);
		// A point at 0.99 of the half-width must show the background colour, so the dial is drawn
		// inside that ring.
		assertEquals(controller.get().getResources().getColor(R.color.gray_background), pixelAt(45, 0.99));
	}

	@Test
	public void sensorReadingsSetTheDialsTargetWhileResumed() {
		Device.turnTo(sensors, 90);
		// The dial's target is the negated heading, so a phone turned to 90 gives -90 and the dial
		// turns against the phone.
		assertEquals(-90, compass.getDegree(), 0.5);
		for (int i = 0; i < 30; i++) {
			Device.turnTo(sensors, 91);
		}
		assertEquals(-90, compass.getDegree(), 0.5);
		// One reading of 110 moves the filtered field 0.15 of the way: 93.81 degrees.
		Device.turnTo(sensors, 110);
		assertEquals(-93.81, compass.getDegree(), 0.05);
		float target = compass.getDegree();
		// After pause no sensor listener remains, so readings of 200 must leave the target exactly
		// where it was.
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		for (int i = 0; i < 30; i++) {
			Device.turnTo(sensors, 200);
		}
		assertEquals(target, compass.getDegree(), 0);
	}

	@Test
	public void theDialTakesTheShorterTurnEasedOverFrames() throws InterruptedException {
		Device.Surface.of(compass).create();
		Device.Surface.of(compass).destroy();
		Thread.sleep(60);
		// With the drawing thread stopped, setDegree(90) followed by a second destroy must leave
		// the target at 0.
		compass.setDegree(90);
		Device.Surface.of(compass).destroy();
		assertEquals(0, compass.getDegree(), 0);
		compass.setDegree(350);
		// calcRotation takes the shorter way round: a target of 350 from 0 is a turn of -10, and a
		// target of -350 is +10.
		assertEquals(-10, compass.calcRotation(), 1e-3);
		compass.setDegree(-350);
		assertEquals(10, compass.calcRotation(), 1e-3);
		compass.setDegree(50);
		// Each drawn frame takes a fifth of the remaining turn: 50 leaves 40 after one frame and
		// 32 after the next.
		compass.drawQiblaCompass();
		assertEquals(40, compass.calcRotation(), 1e-3);
		compass.drawQiblaCompass();
		assertEquals(32, compass.calcRotation(), 1e-3);
		// Creating the surface again restarts the drawing thread, which eases the rest of the turn
		// to under half a degree.
		Device.Surface.of(compass).create();
		settle();
		assertEquals(0, compass.calcRotation(), 0.5);
	}

	@Test
	public void markerIsGreenOnlyWhenFacingTheQibla() throws InterruptedException {
		Device.Surface.of(compass).create();
		// A heading of 119 lies within a degree of London's qibla of 118.99, so the marker must be
		// green. At 30 it must be gray, and the dial's top at half radius must not be green.
		Device.turnTo(sensors, 119);
		settle();
		assertEquals(Color.GREEN, marker());
		Device.turnTo(sensors, 30);
		settle();
		assertEquals(Color.GRAY, marker());
		assertFalse(Color.GREEN == pixelAt(0, 0.5));
	}
}
