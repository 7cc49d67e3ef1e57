/*
 * Static helpers for reverse geocoding and for choosing between location fixes. getAddress tries
 * the platform Geocoder and, if that throws, builds an Address from the Google Maps geocoder
 * library. The other lookups each return a single field from one of these sources, and
 * getBetterLocation picks between two fixes by timestamp.
 */
package com.zenvavio.qibla.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.code.geocoder.GeocoderRequestBuilder;
import com.google.code.geocoder.model.GeocodeResponse;
import com.google.code.geocoder.model.GeocoderAddressComponent;
import com.google.code.geocoder.model.GeocoderRequest;
import com.google.code.geocoder.model.GeocoderResult;
import com.google.code.geocoder.model.GeocoderStatus;
import com.google.code.geocoder.model.LatLng;

import java.util.List;
import java.util.Locale;

public class LocationUtil {
	
	/*
	 * Get address based on latitude and longitude
	 * using Android geocoder
	 */
	public static Address getAddress(Context context, double latitude, double longitude) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			// Asks for up to 5 candidates.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
			// The candidates are searched in priority order: the first with a locality, then the
			// first with a sub-admin area, then the first with an admin area, and otherwise the
			// first result. An empty list skips all of this and returns null without trying the
			// web fallback.
			if(addresses.size() > 0 ) { 
				
				for(Address d: addresses) {
					if(d.getLocality() != null) {
						switchCityNameIfIndonesia(d);
						return d;
					}
				}

				for(Address d: addresses) {
					if(d.getSubAdminArea() != null) {
						switchCityNameIfIndonesia(d);
						return d;
					}
				}
				
				for(Address d: addresses ) {
					if(d.getAdminArea()!= null) {
						switchCityNameIfIndonesia(d);
						return d;
					}
				}
				
				Address address = addresses.get(0);
				switchCityNameIfIndonesia(address);
				return address;
			}
		} catch(Exception e) {
			// Use google maps api in case of geocoder cannot get address properly
			try {
				Log.d("prayertime", "USING GMAPS GEOCODER");
				// The web geocoder is reached only when the platform geocoder throws. It uses the
				// device language so that names match those from the platform.
				com.google.code.geocoder.Geocoder geocoder2 = new com.google.code.geocoder.Geocoder();
				GeocoderRequest request = new GeocoderRequestBuilder()
						.setLocation(new LatLng(String.valueOf(latitude), String.valueOf(longitude)))
						.setLanguage(Locale.getDefault().getLanguage())
						.getGeocoderRequest();
				GeocodeResponse response = geocoder2.geocode(request);
				// Four passes try locality, then administrative levels 3, 2 and 1. The first name
				// found is stored as the Address locality, together with the country's long and
				// short names.
				if(response.getStatus() == GeocoderStatus.OK && response.getResults().size() > 0) {
					// Get city name first
					for(GeocoderResult result: response.getResults()) {
						String cityName = getComponent(result, "locality");
						if(cityName!=null) {
							Address address = new Address(Locale.getDefault());
							address.setLocality(getComponent(result,"locality"));
							address.setCountryName(getComponent(result, "country"));
							address.setCountryCode(getComponentShortName(result, "country"));
							return address;
						}
					}
					
					for(GeocoderResult result: response.getResults()) {
						String cityName = getComponent(result, "administrative_area_level_3");
						if(cityName!=null) {
							Address address = new Address(Locale.getDefault());
							address.setLocality(getComponent(result,"administrative_area_level_3"));
							address.setCountryName(getComponent(result, "country"));
							address.setCountryCode(getComponentShortName(result, "country"));
							return address;
						}
					}
					
					for(GeocoderResult result: response.getResults()) {
						String cityName = getComponent(result, "administrative_area_level_2");
						if(cityName!=null) {
							Address address = new Address(Locale.getDefault());
							address.setLocality(getComponent(result,"administrative_area_level_2"));
							address.setCountryName(getComponent(result, "country"));
							address.setCountryCode(getComponentShortName(result, "country"));
							return address;
						}
					}
					
					for(GeocoderResult result: response.getResults()) {
						String cityName = getComponent(result, "administrative_area_level_1");
						if(cityName!=null) {
							Address address = new Address(Locale.getDefault());
							address.setLocality(getComponent(result,"administrative_area_level_1"));
							address.setCountryName(getComponent(result, "country"));
							address.setCountryCode(getComponentShortName(result, "country"));
							return address;
						}
					}
					
					// If no result has any of those components, the first result is used, and its
					// locality may be null.
					GeocoderResult firstResult = response.getResults().get(0);
					Address address = new Address(Locale.getDefault());
					address.setLocality(getComponent(firstResult,"administrative_area_level_1"));
					address.setCountryName(getComponent(firstResult, "country"));
					address.setCountryCode(getComponentShortName(firstResult, "country"));
					
					return address;
					
				}
				
			
			} catch(Exception e2) {
				
			}
			// Reached only when the fallback returned nothing. Any exception from the fallback
			// itself is swallowed before this point.
			Log.e("prayertime", "" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Switch locality and sub admin area for city if country is Indonesia
	 * @param address
	 */
	private static void switchCityNameIfIndonesia(Address address) {
		// For country code "ID" the locality and the sub-admin area trade places; for example,
		// locality A with sub-admin area B becomes locality B with sub-admin area A. If the
		// sub-admin area was null, the locality becomes null.
		if("ID".equals(address.getCountryCode())) {
			String subAdminArea = address.getSubAdminArea();
			String locality = address.getLocality();
			address.setLocality(subAdminArea);
			address.setSubAdminArea(locality);
		}
	}
	
	/**
	 * Returns the short country name of the first web result. It returns null on a bad status, on
	 * an empty result or on any exception.
	 */
	public static String getCountryCodeFromGoogleMaps(double latitude, double longitude) {
		try {
			Log.d("prayertime", "USING GMAPS GEOCODER");
			com.google.code.geocoder.Geocoder geocoder2 = new com.google.code.geocoder.Geocoder();
			GeocoderRequest request = new GeocoderRequestBuilder()
				.setLocation(new LatLng(String.valueOf(latitude), String.valueOf(longitude)))
				.getGeocoderRequest();
			GeocodeResponse response = geocoder2.geocode(request);
			if(response.getStatus() == GeocoderStatus.OK && response.getResults().size() > 0) {
				GeocoderResult result = response.getResults().get(0);
				return getComponentShortName(result, "country");
			}
		} catch(Exception e) {
			
		}
		
		return null;
	}
	
	/**
	 * Only the locality pass is made here; it returns null when no result has a locality or when
	 * the request fails.
	 */
	public static String getCityNameFromGoogleMaps(double latitude, double longitude) {
		try {
			com.google.code.geocoder.Geocoder geocoder2 = new com.google.code.geocoder.Geocoder();
			GeocoderRequest request = new GeocoderRequestBuilder()
				.setLocation(new LatLng(String.valueOf(latitude), String.valueOf(longitude)))
				.getGeocoderRequest();
			GeocodeResponse response = geocoder2.geocode(request);
			if(response.getStatus() == GeocoderStatus.OK && response.getResults().size() > 0) {
				// Get city name first
				for(GeocoderResult result: response.getResults()) {
					String cityName = getComponent(result, "locality");
					if(cityName!=null) {
						return cityName;
					}
				}
			}
		} catch(Exception e) {
			
		}
		
		return null;
	}
	
	/**
	 * Get long name component from google maps api geocoder result  
	 */
	private static String getComponent(GeocoderResult result, String type) {
		
		// Only the first type of each component is compared, so a component whose matching type is
		// listed second is not found.
		for(GeocoderAddressComponent component: result.getAddressComponents()) {
			if(component.getTypes().get(0).equals(type)) {
				return component.getLongName();
			}
		}
		return null;
	}
	
	/**
	 * Get short name component from google maps api geocoder result 
	 */
	private static String getComponentShortName(GeocoderResult result, String type){
		for(GeocoderAddressComponent component: result.getAddressComponents()) {
			if(component.getTypes().get(0).equals(type)) {
				return component.getShortName();
			}
		}
		return null;
	}
	
	/**
	 * Returns the sub-admin area of the single result, or null on an empty list or an error.
	 */
	public static String getCityName(Context context, double latitude, double longitude) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			
			if(addresses.size() > 0 ) { 
				Address address = addresses.get(0);
				return address.getSubAdminArea();
			}
			
		} catch(Exception e) {
			Log.e("prayertime", "" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Errors are swallowed, giving null just as an empty result does.
	 */
	public static String getCountryName(Context context, double latitude, double longitude) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			
			if(addresses.size() > 0 ) { 
				Address address = addresses.get(0);
				return address.getCountryName();
			}
			
		} catch(Exception e) {

		}
		return null;
	}
	
	// Returns the more recent of the two locations, or whichever is not null
	public static Location getBetterLocation(Location location1, Location location2) {
		// With both fixes present, the one with the later getTime wins and ties go to location2;
		// for example, times 1000 and 2000 return location2. With one fix present, that fix is
		// returned, and with both null the result is null.
		if(location1 == null && location2 != null) {
			location1 = location2;
		} else if(location2 == null && location1 != null) {
			
		} else if(location1!=null && location2 != null) {
			if(location1.getTime() <= location2.getTime()) {
				location1 = location2;
			}
		} else {
			location1 = null;
		}
		return location1;
	}
}
