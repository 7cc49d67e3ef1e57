/*
 * Runs the app once on a 360x640 dp xhdpi Robolectric device configured by system properties, and
 * reports what a user would see. It prints the angle and place texts, the dial's degree and
 * whether a banner exists, and saves a PNG of the whole window. The run sets up the device, then
 * starts the activity and delivers the fix. Next it creates the compass surface, waits for the
 * place name and turns the phone to the heading. Finally it saves the output and tears everything
 * down.
 */
package com.zenvavio.qibla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.ads.AdView;

import geocoding.GeocodingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on a Robolectric device (not a test: surefire's patterns skip this class).
 * mvn -q test -Dtest=QiblaStart -Dlat=51.5074 -Dlon=-0.1278 [-Dheading=0] [-Dgms=false]
 * [-Dfix=update] [-Dscreen=qibla] [-Dpng=target/qibla-screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QiblaStart {

	@Test
	public void start() throws Exception {
		double lat = Double.parseDouble(System.getProperty("lat", "51.5074"));
		double lon = Double.parseDouble(System.getProperty("lon", "-0.1278"));
		double heading = Double.parseDouble(System.getProperty("heading", "0"));
		// Any value of fix other than update seeds a last known fix. The value update delivers the
		// fix after start, through the location listener.
		boolean lastFix = !"update".equals(System.getProperty("fix"));
		Class<? extends Activity> screen = "qibla".equals(System.getProperty("screen")) ? QiblaActivity.class : MainActivity.class;

		// The device: no platform geocoding backend, so names come from the web geocoder's stand-in.
		GeocodingServer server = GeocodingServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Device.DeviceGeocoder.addresses = null;
		// Play services count as installed unless gms is exactly "false".
		Device.playServices(!"false".equals(System.getProperty("gms")));
		SensorManager sensors = Device.sensors();
		LocationManager locationManager = Device.locationManager();
		Location fix = Device.fix(LocationManager.GPS_PROVIDER, lat, lon, System.currentTimeMillis());
		if (lastFix) {
			shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}

		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		Activity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		if (!lastFix) {
			// Delivered only after start, once the app has had its chance to register for updates.
			shadowOf(locationManager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		CompassSurface compass = Device.find(activity.getWindow().getDecorView(), CompassSurface.class);
		// No compass exists when no fix was used. In that case there is no surface to create and
		// no name is awaited.
		if (compass != null) {
			Device.Surface.of(compass).create();
		}
		TextView angle = activity.findViewById(R.id.qibla_angle_textview);
		TextView place = activity.findViewById(R.id.qibla_place_textview);
		// Waits up to 100 times 50 ms, 5 s, for the place name, idling the main looper so the
		// background thread's message is delivered.
		for (int i = 0; i < 100 && compass != null && place.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 40; i++) {
			// Forty readings 20 ms apart let the filtered field settle on the heading. The
			// following 500 ms gives the drawing thread time to ease the dial there.
			Device.turnTo(sensors, heading);
			Thread.sleep(20);
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		System.out.println("screen: " + screen.getSimpleName());
		System.out.println("angle text: " + angle.getText());
		System.out.println("place text: " + place.getText());
		System.out.println("compass: " + (compass == null ? "none" : "dial at " + compass.getDegree() + " degrees"));
		System.out.println("ad banner: " + (Device.find(activity.getWindow().getDecorView(), AdView.class) != null));
		File png = new File(System.getProperty("png", "target/qibla-screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Device.screen overlays the compass surface's last frame, which drawing the window
			// alone would leave out.
			Device.screen(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + png.getAbsolutePath());
		if (compass != null) {
			// The surface is destroyed before the activity so that its callbacks run while the
			// compass still exists.
			Device.Surface.of(compass).destroy();
		}
		controller.pause().stop().destroy();
		server.stop();
	}
}
