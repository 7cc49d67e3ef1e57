/*
 * Shows a compass that points toward the qibla, using the device's heading and the user's
 * location. Accelerometer and magnetic readings are smoothed by lowPass, turned into an azimuth in
 * onSensorChanged and sent to compassSurface. A location comes from the location client:
 * onConnected uses its last known fix or asks for updates, and onConnectionFailed falls back to
 * the platform LocationManager. Each fix goes through onAfterLocationObtained, which rebuilds the
 * compass, sets the qibla bearing and starts a reverse-geocode thread whose answer reaches
 * getLocationNameHandler. onCreateView must run before onStart and onResume, since it creates the
 * client, the sensors and the request they use.
 */
package com.zenvavio.qibla;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.zenvavio.qibla.service.GetLocationNameThread;
import com.zenvavio.qibla.util.LocationUtil;
import com.zenvavio.qibla.util.QiblaCalculator;

public class QiblaFragment extends SherlockFragment implements SensorEventListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener{
	
	/**
	 * Smoothed sensor readings, each null until the first event from its sensor arrives, so no
	 * heading is computed until both sensors have reported.
	 */
	float[] accelerometerValues = null;
	float[] magneticValues = null;

	private LocationClient locationClient;
	private TextView qiblaAngleTextView;
	private TextView qiblaPlaceTextView;
	private SensorManager sensorManager;
	private Sensor magneticSensor;
	private Sensor accelerometer;
	
	private Location currentLocation;
	private String locationName = null;
	/**
	 * Bearing from north in degrees, in the range [0, 360) as produced by QiblaCalculator.
	 */
	double qiblaAngle = 0;
	private RelativeLayout qiblaView;
	/**
	 * Stays null until the first location fix, so heading updates that arrive before then are
	 * dropped.
	 */
	private CompassSurface compassSurface;
	
	// Location updates intervals in sec
	public static final int UPDATE_INTERVAL_IN_SECONDS = 10;
	
	// Helpers for Locationupdates
    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * 1000 * 10 = 10000 ms between requested updates, while FASTEST_INTERVAL (1000 ms) caps how
     * often updates may be delivered.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    /**
     * Built in onCreateView and used only when onConnected finds no last known location.
     */
    LocationRequest mLocationRequest;
    private LocationManager locationManager;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    
	public QiblaFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached here (false); the fragment manager adds the returned view to
		// the container.
		qiblaView = (RelativeLayout)inflater.inflate(R.layout.qibla_fragment, container, false);
		qiblaAngleTextView = (TextView)qiblaView.findViewById(R.id.qibla_angle_textview);
		qiblaPlaceTextView = (TextView)qiblaView.findViewById(R.id.qibla_place_textview);
		
		// This fragment serves as both the connection callback and the failure listener, so
		// onConnected or onConnectionFailed follows connect() in onStart.
		locationClient = new LocationClient(getActivity(), this, this);
		
		// Initialize compass
		sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		// High accuracy, with updates every 10 s but no more often than every 1 s.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        
		return qiblaView;
	}
	
	/**
	 * Returns true only when the availability check gives SUCCESS; any other code returns false
	 * without showing a dialog.
	 */
	private boolean servicesConnected() {
		   // Check that Google Play services is available
		   int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		   // If Google Play services is available
		   if (ConnectionResult.SUCCESS == resultCode) {
		     // In debug mode, log the status
		     Log.d("Location Updates", "Google Play services is available.");
		     // Continue
		     return true;
		   // Google Play services was not available for some reason
		   } else {
			 return false;
		   }

	}
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
        // Each event updates only its own sensor's array. The values are cloned so that the first
        // reading, which lowPass keeps as is, is an array owned here and not the event's.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            accelerometerValues = lowPass( sensorEvent.values.clone(), accelerometerValues );
        else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            magneticValues = lowPass( sensorEvent.values.clone(), magneticValues );

        if (accelerometerValues != null && magneticValues != null) {
            final float rotationMatrix[] = new float[9];
            final float inclinationMatrix[] = new float[9];

            // When no matrix can be built from the current pair of readings, the frame is skipped
            // and the compass keeps its last degree.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues,  magneticValues);
            if (success) {
                final float orientation[] = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                // The azimuth is in radians, in the range -π to π.
                double azimuthRad = orientation[0]; // orientation contains: azimuth, pitch and roll
                double azimuthDeg = Math.toDegrees(azimuthRad);
                // The sign is flipped before it is passed on; for example, an azimuth of 0.5 rad
                // is 28.6° and is sent to the compass as -28.6.
                double rotation = -1 * azimuthDeg;

                if (compassSurface != null) {
					compassSurface.setDegree( (float) rotation) ;
					}
            }
        }
    }
	
	
	/**
	 * Exponential smoothing that moves each stored value 15% of the way toward the new reading;
	 * for example, stored 10 and input 20 give 10 + 0.15 * 10 = 11.5. Output is changed in place
	 * and returned. The loop runs over input's length, so both arrays are expected to be the same
	 * size.
	 */
	protected float[] lowPass(float[] input, float[] output) {
        final float lowPassFilter = 0.15f;

        // On the first reading there is nothing to smooth, so the input array itself becomes the
        // stored state.
        if ( output == null ) return input;

        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + lowPassFilter * (input[i] - output[i]);
        }
        return output;
    }
	
	/**
	 * Runs for every fix delivered, whether last known or from updates. Each call creates and adds
	 * a new compass view in place of the last one and starts a reverse geocode.
	 */
	public void onAfterLocationObtained(Location location) {
		currentLocation = location;
		
		if (compassSurface != null) {
			// The old compass is removed so that only one is ever in the layout. The new one gets
			// no heading until the next sensor event.
			qiblaView.removeView(compassSurface);
		}
		compassSurface = new CompassSurface(this.getActivity(), null);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// A 50 px margin in total; on a screen 1080 px wide the compass is a 1030 × 1030 square
		// centred in the layout.
		int borderWidth = 50;
		int compassWidth = screenWidth - borderWidth;
		// Add compass view
		RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams(compassWidth,compassWidth);
		surfaceLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		qiblaView.addView(compassSurface, surfaceLayoutParams);
		
		qiblaAngle = QiblaCalculator.calculateQiblaAngle(currentLocation);
		compassSurface.setQiblaDegree((float)qiblaAngle);
		Log.d("prayertime", "QIBLA ANGLE " + qiblaAngle);
		// The cast truncates, so a bearing of 292.8 is shown as 292.
		qiblaAngleTextView.setText(String.format(getActivity().getString(R.string.qibla_angle),  (int)qiblaAngle));
		
		// The reverse geocode may block on the network, so it runs on its own thread and reports
		// back through getLocationNameHandler.
		GetLocationNameThread thread = new GetLocationNameThread(getActivity(), getLocationNameHandler, location.getLatitude(), location.getLongitude());
		thread.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		servicesConnected();
		// Connect location client
		locationClient.connect();
		
	}
	
	@Override
	public void onStop() {
		// Disconnect location client
		super.onStop();
		// Disconnects only when connected, because connect() may still be pending or may have
		// failed.
		if(locationClient.isConnected()) {
			locationClient.disconnect();
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both sensors are registered in onResume and unregistered in onPause, so they run only
		// while the fragment is in the foreground.
		sensorManager.registerListener(this,
				accelerometer,
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(this,
				magneticSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this, accelerometer);
		sensorManager.unregisterListener(this, magneticSensor);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button finishes the hosting activity instead of navigating up.
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * Called by Location Services when the request to connect the
	 * client finishes successfully. At this point, you can
	 * request the current location or start periodic updates
	 */
	@Override
	public void onConnected(Bundle arg0) {
		if(locationClient.isConnected()) {
			// A last fix is used at once. Without one, periodic updates are requested with
			// mLocationRequest and then arrive in onLocationChanged.
			Location currentLocation = locationClient.getLastLocation();
			
			if(currentLocation!= null) {
					
				onAfterLocationObtained(currentLocation);
			}else {
				locationClient.requestLocationUpdates(mLocationRequest, this);
				
			}
		}
	}
	
	@Override
	public void onDisconnected() {
			
	}
	
	// Handler handle get location name from reverse geocode
	private Handler getLocationNameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The place name is shown only if the fragment is still attached when the geocode
				// finishes. The name may be null when no address was found, and country_code from
				// the bundle is not read here.
				if(!isDetached()) {
					Bundle b = msg.getData();
					locationName = b.getString("location_name");
					Log.d("QIBLA", locationName);
					qiblaPlaceTextView.setText(locationName);
				}
			} catch(Exception e ) {}
		}
	};

	/**
	 * Handle location change ( from location client )
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Null locations are ignored, so the compass is rebuilt only for real fixes.
		if(location != null) {
			onAfterLocationObtained(location);
		}
	}
	
	/**
	 * Define a DialogFragment to display an error dialog.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		
		/**
		 * onCreateDialog returns this field as is, so setDialog must be called before the fragment
		 * is shown.
		 */
		private Dialog mDialog;
		
		/**
		 * Default constructor. Sets the dialog field to null
		 */
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}
		/**
		 * Set the dialog to display
		 * 
		 * @param dialog An error dialog
		 */
		
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}
		
		/*
		 * This method must return a Dialog to the DialogFragment
		 */
		@Override 
		public Dialog onCreateDialog(Bundle savedInstanceState){
			return mDialog;
		}
	}
	
	
    /** Implementation of onConnectionFailed() event: fall back to the last known location */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	// Without the location client, the last known GPS and network fixes are compared and the
    	// newer one is used. If both are null, nothing is shown.
    	locationManager = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location gpsLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location betterLocation = LocationUtil.getBetterLocation(gpsLastLocation, networkLastLocation);
		
		if(betterLocation!=null) {
			onAfterLocationObtained(betterLocation);
		}
    }
}
