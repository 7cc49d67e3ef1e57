package com.zenvavio.qibla.util;

import android.location.Location;

public class QiblaCalculator {

	/**
	 * Get qibla angle based on Makkah location 
	 * @param location
	 * @return angle in degrees from north
	 */
	public static double calculateQiblaAngle(Location location){
		  // Target point in degrees.
		  double ka = 21.4225; // ka latitude
		  double kb = 39.8262; // ka longitude
		  double ra = Math.toRadians(ka); //convert from degree to radian
		  double rb = Math.toRadians(kb);
		  double latitude = Math.toRadians(location.getLatitude());
		  double longitude =  Math.toRadians(location.getLongitude());
		  //calculate delta longitude
		  double deltaLong = rb-longitude;
		  double f=0;
		  // An east-west term of exactly zero means the target lies due north or south, so atan2
		  // is bypassed.
		  if((Math.cos(ra)*Math.sin(deltaLong))== 0){
		    if(ra>latitude){
		      f=0;
		    }else{
		      f=180;
		    }
		  }else{
		    //calculate Azimuth
		    double azimuth = Math.atan2((Math.cos(ra)*Math.sin(deltaLong)),(Math.sin(ra)*Math.cos(latitude)-Math.sin(latitude)*Math.cos(ra)*Math.cos(deltaLong)));
		    azimuth = 180*azimuth/Math.PI;
		    // Maps -180..180 onto 0..360, so -45 becomes 315.
		    f=(azimuth + 360) % 360;
		  }
		  
		  return f;
    }
	
}
