/*
 * Supplies the fakes that the app's tests and QiblaStart rely on: the application context, Play
 * services' package, location fixes, flat-phone sensor readings, a view search, and a screenshot
 * that includes surface content. Surface is a Robolectric shadow of SurfaceView that backs its
 * holder with a bitmap. It fires the holder's callbacks only when a test calls create or destroy,
 * so drawing can happen only between those calls. DeviceGeocoder shadows Geocoder and answers from
 * a static list, which each test sets before the app asks for a place.
 */
package com.zenvavio.qibla;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ImageReader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/** The device's parts that Robolectric fakes or leaves out, played for the start and the tests. */
public class Device {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs or removes Play services' package. */
	static void playServices(boolean installed) {
		if (installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.google.android.gms";
			shadowOf(context().getPackageManager()).installPackage(info);
		} else {
			shadowOf(context().getPackageManager()).removePackage("com.google.android.gms");
		}
	}

	static Location fix(String provider, double latitude, double longitude, long time) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		return location;
	}

	static LocationManager locationManager() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Adds the accelerometer and the magnetic field sensor. */
	static SensorManager sensors() {
		SensorManager sensorManager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		return sensorManager;
	}

	/** Sends the readings of a phone lying flat, its top turned to the heading (degrees from north). */
	static void turnTo(SensorManager sensorManager, double heading) {
		double h = Math.toRadians(heading);
		float[] gravity = {0f, 0f, 9.81f};
		// The field points to magnetic north in the phone's frame. At heading 0 it is (0, 20,
		// -40), along the top. At heading 90 it is (-20, 0, -40), to the left, so the top faces
		// east. Gravity and the z part never change, so the phone stays flat.
		float[] field = {(float) (-20 * Math.sin(h)), (float) (20 * Math.cos(h)), -40f};
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			// Each event gets its own copy of the values, so a listener that keeps or changes the
			// array cannot alter the next event.
			float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : field;
			shadowOf(sensorManager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).build());
		}
	}

	/** Finds the first view of the type under the root. */
	static <T extends View> T find(View root, Class<T> type) {
		// Searches depth first, parent before children, and returns null when no view of the type
		// is found.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The window drawn into a bitmap, with the surface views' last frames at their places. */
	static Bitmap screen(View decor) {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// decor.draw does not paint a SurfaceView's content, so the last frame is drawn over it
		// afterwards. Only the first SurfaceView found is overlaid, and only once create has made
		// its bitmap.
		decor.draw(canvas);
		SurfaceView surfaceView = find(decor, SurfaceView.class);
		if (surfaceView != null && Surface.of(surfaceView).bitmap != null) {
			int[] at = new int[2];
			surfaceView.getLocationInWindow(at);
			canvas.drawBitmap(Surface.of(surfaceView).frame(), at[0], at[1], null);
		}
		return bitmap;
	}

	/** A surface over a bitmap of the view's size, created and destroyed when the device would. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * Held from lockCanvas to unlockCanvasAndPost, so frame() never copies a half-drawn frame.
		 * As a ReentrantLock it must be released by the thread that took it.
		 */
		private final ReentrantLock lock = new ReentrantLock();
		private Bitmap bitmap;
		private android.view.Surface surface;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return lockCanvas(null);
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				lock.lock();
				// The dirty rectangle is ignored and every draw goes to the whole bitmap, which
				// exists only after create.
				return new Canvas(bitmap);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				lock.unlock();
			}

			@Override
			public android.view.Surface getSurface() {
				return surface;
			}
		};

		static Surface of(SurfaceView view) {
			return Shadow.extract(view);
		}

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		public void create() {
			bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
			// The ImageReader provides a Surface of the same size for callers that ask the holder
			// for one, while drawing still goes to the bitmap.
			surface = ImageReader.newInstance(bitmap.getWidth(), bitmap.getHeight(), PixelFormat.RGBA_8888, 1).getSurface();
			// The callbacks are copied first so that one can remove itself while being called.
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}

		public void destroy() {
			// Before create there is nothing to tear down. The bitmap is kept afterwards, so
			// frame() still returns the last picture, and a second destroy calls the callbacks
			// again.
			if (bitmap == null) {
				return;
			}
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceDestroyed(holder);
			}
		}

		/** A copy of the last frame drawn. */
		public Bitmap frame() {
			lock.lock();
			try {
				return bitmap.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				lock.unlock();
			}
		}
	}

	/** The platform geocoder: answers from the addresses given, or throws when none are given. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// A null list makes every lookup throw, as a device without a geocoding backend does,
			// while an empty list answers with no addresses.
			if (addresses == null) {
				throw new IOException("no geocoding backend");
			}
			// Returns at most maxResults leading entries; for example, maxResults 1 with 4 given
			// returns the first. The list is static, so it carries over between tests unless a
			// test resets it.
			return addresses.subList(0, Math.min(maxResults, addresses.size()));
		}
	}
}
