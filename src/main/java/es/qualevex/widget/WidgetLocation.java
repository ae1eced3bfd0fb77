/*
 * Base widget provider that requests location fixes from the fused location provider and hands
 * each result to the subclass through onLocationChanged. startLocationUpdates builds a
 * high-accuracy request and a callback bound to one widget id; the last non-null location is kept
 * in a static field shared by all instances.
 */
package es.qualevex.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public abstract class WidgetLocation extends AppWidgetProvider {	

	// Current Location
	public static Location mLocation;

	private LocationRequest mLocationRequest;

	// Request max accuracy for the LocationRequest
	public static final int LOCATION_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
	// Interval in milliseconds to request to have Location update called.
	public static final long UPDATE_INTERVAL = 15 * 1000;
	// Fastest interval in milliseconds for location updates.
	public static final long FASTEST_INTERVAL = 15 * 1000 ;

	
	protected void startLocationUpdates(final Context mWidgetContext,final Boolean mStopUpdating,final int appWidgetId) {

	      // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        
        mLocationRequest.setPriority(LOCATION_PRIORITY);
        // Set the update interval
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // Set the fastest update interval
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);		
		
		final FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mWidgetContext);
		
		// Each result is forwarded to onLocationChanged even when its last location is null; only
		// a non-null fix is stored, and with mStopUpdating it also ends the updates, making the
		// request one-shot.
		final LocationCallback locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				onLocationChanged(locationResult.getLastLocation(),mWidgetContext,appWidgetId);
				if (locationResult.getLastLocation()!=null){
					mLocation=locationResult.getLastLocation();
	                if(mStopUpdating)
	                	mFusedLocationClient.removeLocationUpdates(this);
				}
	        }
		};

        try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
 
        // Callbacks run on the looper of the calling thread, which must therefore have one.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,locationCallback,Looper.myLooper());
	}

	/**
	 * Called from the location callback with the widget id passed to startLocationUpdates; the
	 * location argument may be null.
	 */
	public abstract void onLocationChanged(Location location, Context widgetContext,int appWidgetId);

}
