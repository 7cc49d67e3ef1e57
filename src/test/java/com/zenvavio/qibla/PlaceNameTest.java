/*
 * Checks how a place name is found and shown. LocationUtil first asks the platform Geocoder,
 * shadowed by Device.DeviceGeocoder, and falls back to the web geocoder when that throws.
 * GeocodingServer answers those web requests locally because each test makes it the HTTP proxy.
 * GetLocationNameThread turns the address into a Bundle with location_name and country_code and
 * sends it through a Handler, and MainActivity shows the name. The server starts before each test
 * and stops after it; stopping it mid-test makes web lookups fail.
 */
package com.zenvavio.qibla;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zenvavio.qibla.service.GetLocationNameThread;
import com.zenvavio.qibla.util.LocationUtil;

import geocoding.GeocodingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The place's name: the device's geocoder, the web geocoder through its stand-in, and the text. */
@RunWith(RobolectricTestRunner.class)
public class PlaceNameTest {

	private GeocodingServer server;

	@Before
	public void startTheWebGeocoder() throws IOException {
		// Port 0 lets the server pick a free port, which then becomes the proxy for the plain HTTP
		// requests made by the code under test.
		server = GeocodingServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopTheWebGeocoder() {
		server.stop();
		// The proxy settings apply to the whole JVM, so they are cleared to keep them out of later
		// tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static Address address(String locality, String subAdminArea, String adminArea, String country, String code) {
		Address address = new Address(Locale.US);
		address.setLocality(locality);
		address.setSubAdminArea(subAdminArea);
		address.setAdminArea(adminArea);
		address.setCountryName(country);
		address.setCountryCode(code);
		return address;
	}

	private static Address getAddress(double latitude, double longitude) {
		return LocationUtil.getAddress(Device.context(), latitude, longitude);
	}

	@Test
	public void placeNameOfTheFixIsShown() throws InterruptedException {
		Device.DeviceGeocoder.addresses = Arrays.asList(address("London", "Greater London", "England", "United Kingdom", "GB"));
		Device.playServices(true);
		shadowOf(Device.locationManager()).setLastKnownLocation(GPS_PROVIDER, Device.fix(GPS_PROVIDER, 51.5074, -0.1278, 1000));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView place = (TextView) activity.findViewById(R.id.qibla_place_textview);
		// The name arrives from a background thread, so the test idles the main looper every 20
		// ms, for up to 2 s, until the text is set.
		for (int i = 0; i < 100 && place.getText().length() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("London, United Kingdom", place.getText().toString());
	}

	@Test
	public void deviceGeocoderPriorityAndTheIndonesianSwap() {
		Address first = address(null, null, null, "Chad", "TD");
		Address admin = address(null, null, "Borkou", "Chad", "TD");
		Address subAdmin = address(null, "Faya", "Borkou", "Chad", "TD");
		Address locality = address("Faya-Largeau", "Faya", "Borkou", "Chad", "TD");
		Device.DeviceGeocoder.addresses = Arrays.asList(first, admin, subAdmin, locality);
		// The address with the most detail wins: one with a locality, else one with a sub-admin
		// area, else one with an admin area, else the first. An empty answer gives null.
		assertEquals(locality, getAddress(17.9, 19.1));
		Device.DeviceGeocoder.addresses = Arrays.asList(first, admin, subAdmin);
		assertEquals(subAdmin, getAddress(17.9, 19.1));
		Device.DeviceGeocoder.addresses = Arrays.asList(first, admin);
		assertEquals(admin, getAddress(17.9, 19.1));
		Device.DeviceGeocoder.addresses = Arrays.asList(first);
		assertEquals(first, getAddress(17.9, 19.1));
		Device.DeviceGeocoder.addresses = Collections.emptyList();
		assertNull(getAddress(17.9, 19.1));

		Device.DeviceGeocoder.addresses = Arrays.asList(address("Coblong", "Bandung", "West Java", "Indonesia", "ID"));
		Address indonesian = getAddress(-6.9, 107.6);
		// For country code ID the locality and sub-admin area are swapped, so Bandung becomes the
		// locality.
		assertEquals("Bandung", indonesian.getLocality());
		assertEquals("Coblong", indonesian.getSubAdminArea());
	}

	@Test
	public void webGeocoderAnswersWhenTheDevicesThrows() {
		// A null list makes the device geocoder throw, so these answers come from the web
		// geocoder. Once the server is stopped, the lookup returns null.
		Device.DeviceGeocoder.addresses = null;
		Address jakarta = getAddress(-6.21, 106.85);
		assertEquals("Jakarta", jakarta.getLocality());
		assertEquals("Indonesia", jakarta.getCountryName());
		assertEquals("ID", jakarta.getCountryCode());
		assertEquals("Kutai Kartanegara", getAddress(-0.5, 117.1).getLocality());
		server.stop();
		assertNull(getAddress(-6.21, 106.85));
	}

	private static Bundle message(double latitude, double longitude) {
		Bundle[] data = new Bundle[1];
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			data[0] = msg.getData();
			return true;
		});
		// run() is called directly, so the lookup happens on the test thread. The message is
		// delivered when the main looper is idled, and the callback keeps its Bundle.
		new GetLocationNameThread(Device.context(), handler, latitude, longitude).run();
		shadowOf(Looper.getMainLooper()).idle();
		return data[0];
	}

	@Test
	public void nameIsCityAndCountryOrTheOnePartKnown() {
		Device.DeviceGeocoder.addresses = Arrays.asList(address(null, "Faya", null, "Chad", "TD"));
		// With no locality, the sub-admin area serves as the city, giving "Faya, Chad", and the
		// country code travels in the same Bundle.
		assertEquals("Faya, Chad", message(17.9, 19.1).getString("location_name"));
		assertEquals("TD", message(17.9, 19.1).getString("country_code"));
		Device.DeviceGeocoder.addresses = Arrays.asList(address("Faya-Largeau", null, null, null, null));
		assertEquals("Faya-Largeau", message(17.9, 19.1).getString("location_name"));
		// No city in the address: the web geocoder's locality stands in, where it has one.
		Device.DeviceGeocoder.addresses = Arrays.asList(address(null, null, null, "Egypt", "EG"));
		assertEquals("Cairo, Egypt", message(30.1, 31.2).getString("location_name"));
		Device.DeviceGeocoder.addresses = Arrays.asList(address(null, null, null, "Indonesia", "ID"));
		// The web geocoder has no city here, so only the country is shown. With neither city nor
		// country, the name is null.
		assertEquals("Indonesia", message(-0.5, 117.1).getString("location_name"));
		Device.DeviceGeocoder.addresses = Arrays.asList(address(null, null, null, null, null));
		assertNull(message(-0.5, 117.1).getString("location_name"));
		Device.DeviceGeocoder.addresses = new ArrayList<>();
		assertNull(message(-0.5, 117.1).getString("location_name"));
		// With no address at all, the name is null while the country code is an empty string.
		assertEquals("", message(-0.5, 117.1).getString("country_code"));
	}

	@Test
	public void cityAndCountryLookups() {
		assertEquals("London", LocationUtil.getCityNameFromGoogleMaps(51.5, -0.12));
		assertEquals("New York", LocationUtil.getCityNameFromGoogleMaps(40.7, -74.0));
		assertNull(LocationUtil.getCityNameFromGoogleMaps(-0.5, 117.1));
		assertEquals("ID", LocationUtil.getCountryCodeFromGoogleMaps(-6.2, 106.8));
		assertEquals("SA", LocationUtil.getCountryCodeFromGoogleMaps(21.4, 39.8));

		Device.DeviceGeocoder.addresses = Arrays.asList(address("Faya-Largeau", "Faya", "Borkou", "Chad", "TD"), address("X", "Y", "Z", "Niger", "NE"));
		// getCityName reads the sub-admin area of the first address, Faya rather than
		// Faya-Largeau, and getCountryName reads its country. The second address is never used.
		assertEquals("Faya", LocationUtil.getCityName(Device.context(), 17.9, 19.1));
		assertEquals("Chad", LocationUtil.getCountryName(Device.context(), 17.9, 19.1));
		Device.DeviceGeocoder.addresses = new ArrayList<>();
		assertNull(LocationUtil.getCityName(Device.context(), 17.9, 19.1));
		assertNull(LocationUtil.getCountryName(Device.context(), 17.9, 19.1));

		server.stop();
		// With the server gone, both web lookups return null instead of throwing.
		assertNull(LocationUtil.getCityNameFromGoogleMaps(51.5, -0.12));
		assertNull(LocationUtil.getCountryCodeFromGoogleMaps(-6.2, 106.8));
	}
}
