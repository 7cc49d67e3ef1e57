/*
 * A background thread that reverse geocodes one coordinate pair and posts a readable place name
 * back through a Handler. run takes a city from the locality, then the sub-admin area, then the
 * admin area, and finally a web geocoder lookup. It joins the city with the country name and sends
 * both the name and the country code in a Bundle.
 */
package com.zenvavio.qibla.service;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvavio.qibla.util.LocationUtil;

import java.util.Locale;

public class GetLocationNameThread extends Thread {
	
	private Context context;
	private double latitude;
	private double longitude;
	private Handler handler;
	
	public GetLocationNameThread(Context context, Handler handler, double latitude, double longitude) {
		this.context = context;
		this.handler = handler;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	@Override
	public void run() {
		Log.d("QIBLA", "RUN THREAD GET LOCATION");
		Address address = LocationUtil.getAddress(context, latitude, longitude);
		String locationName = null;
		// If no address is found, the message still goes out, with a null name and an empty
		// country code.
		String countryCode = "";
		
		if(address != null) {
			String cityName = address.getLocality(); 
			if(cityName == null) {
				cityName = address.getSubAdminArea();
			}
			if(cityName == null) {
				cityName = address.getAdminArea();
			}
			if(cityName == null) {
				cityName = LocationUtil.getCityNameFromGoogleMaps(latitude, longitude);
			}
			String countryName = address.getCountryName();
			
			// With both parts the name reads like "Paris, France"; with one part it is that part
			// alone; with neither it stays null.
			if(cityName != null  && countryName != null) {
				locationName = String.format(Locale.getDefault(), "%1$s, %2$s", cityName, countryName);
			} else {
				if(cityName != null) {
					locationName = cityName;
				} else if (countryName != null) {
					locationName = countryName;
				}
			}
			
			countryCode = address.getCountryCode();
			Log.d("prayertime", "COUNTRY CODE " + countryCode);
		}
		
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("location_name", locationName);
		bundle.putString("country_code", countryCode);
		message.setData(bundle);
		// The message is delivered on the handler's own thread, where the receiver updates the
		// views.
		handler.sendMessage(message);
	}
	
}
