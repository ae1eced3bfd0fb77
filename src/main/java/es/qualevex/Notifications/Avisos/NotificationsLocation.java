/*
 * Lets subclasses receive fused location updates on their own background thread, and publishes the
 * latest fix in a static field. A subclass calls startLocationUpdates, which builds a
 * high-accuracy request, starts a HandlerThread and registers a callback on its looper. Each
 * result is passed to the abstract onLocationChanged. With mStopUpdating true, the first non-null
 * fix removes the callback and quits the thread.
 */
package es.qualevex.Notifications.Avisos;

import android.content.Context;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import es.qualevex.Notifications.Avisos.Models.ListadoZonaAvisos;

public abstract class NotificationsLocation
{
    /**
     * Both are 15 000 ms, so updates are neither requested nor accepted more often than every 15
     * seconds.
     */
    public static final long UPDATE_INTERVAL = 15 * 1000;
    public static final long FASTEST_INTERVAL = 15 * 1000;
    public static final int LOCATION_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * Static, so it is shared by every instance and overwritten by each non-null fix. It stays
     * null until the first one arrives.
     */
    public static Location mLocation;

    private LocationRequest mLocationRequest;

    /**
     * Holds the thread from the most recent startLocationUpdates call. The callback reads this
     * field when quitting, not a copy of its own thread.
     */
    private HandlerThread _handlerThread = null;


    // mStopUpdating determines whether the location updates stop
    // once a location has been fetched
    protected void startLocationUpdates(final Context mContext, final ListadoZonaAvisos listadoZonaAvisos, final Boolean mStopUpdating)
    {
        mLocationRequest = LocationRequest.create();

        mLocationRequest.setPriority(LOCATION_PRIORITY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder =
            new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        final FusedLocationProviderClient mFusedLocationClient =
            LocationServices.getFusedLocationProviderClient(mContext);

        /*
         * Inicio Actualizaciones
         */

        LocationCallback mLocationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                // Called before the null check, so implementations of onLocationChanged must
                // accept a null location.
                onLocationChanged(locationResult.getLastLocation(), mContext, listadoZonaAvisos);

                if (locationResult.getLastLocation() != null)
                {
                    mLocation = locationResult.getLastLocation();

                    // Without mStopUpdating the updates keep coming on the thread below, which is
                    // quit only once they have been removed.
                    if (mStopUpdating)
                    {
                        mFusedLocationClient.removeLocationUpdates(this);
                    }
                }

                if ((_handlerThread != null) && mStopUpdating && (locationResult.getLastLocation() != null))
                {
                    if (_handlerThread.isAlive())
                    {
                        _handlerThread.quit();
                    }
                }
            }
        };

        // Results are delivered on this thread's looper, so onLocationChanged runs off the main
        // thread.
        _handlerThread = new HandlerThread("HiloDeLocalizacion");
        _handlerThread.start();
        Looper looper = _handlerThread.getLooper();

        try
        {
            // requestLocationUpdates throws SecurityException when location permission is missing.
            // Here that is only printed.
            mFusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback, looper);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /*
         * Fin Actualizaciones
         */
    }

    public abstract void onLocationChanged(Location location, Context mContext, ListadoZonaAvisos listadoZonaAvisos);
}
