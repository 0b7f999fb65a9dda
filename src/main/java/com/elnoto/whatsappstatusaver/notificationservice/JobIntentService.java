/*
 * For each queued intent, it connects a Google Play services location client, and once connected
 * with a location permission it requests high-accuracy updates and reads the last known location.
 * A toast reports when no location is known. The first update shows the coordinates in a toast,
 * removes its listener and disconnects the client. In the same run, it also fetches
 * LocationManager and checks whether the GPS or network provider is enabled.
 */
package com.elnoto.whatsappstatusaver.notificationservice;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class JobIntentService extends androidx.core.app.JobIntentService {

    /**
     * Job id 101, distinct from the 100 used by BusinessJobService.
     */
    static final int JOB_ID = 101;
    private LocationRequest mLocationRequest;
    public GoogleApiClient mGoogleApiClient;
    public Location mLocation;

    private LocationManager mLocationManager;

    // Location update intervals in milliseconds
    private long UPDATE_INTERVAL = 2000; // 2 sec
    /**
     * FASTEST_INTERVAL limits how often this request receives updates even when other requests on
     * the device ask for faster ones.
     */
    private long FASTEST_INTERVAL = 2000; // 2 sec

    /**
     * BGAlarmReceiver calls this with the alarm broadcast intent.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobIntentService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.e("Service", "running");
        // Connect to the Google Play services location API
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Once connected with google api, get the location
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            startLocationUpdates();

                            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            if (mLocation == null) {
                                startLocationUpdates();
                            }
                            // The toast only reports that no cached fix was available; the updates
                            // already requested can still deliver one later.
                            if (mLocation == null) {
                                Toast.makeText(getApplicationContext(), "Location not Detected", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection is reconnected at once, after which onConnected
                        // runs again and requests updates anew.
                        mGoogleApiClient.connect();
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                }).addApi(LocationServices.API).build();
        // connect returns immediately; the callbacks above run once the connection completes or
        // fails.
        mGoogleApiClient.connect();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        checkLocation();
    }

    public void startLocationUpdates() {
        // The request is rebuilt on each call, using the interval fields in milliseconds.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        // requestLocationUpdates throws SecurityException without a location permission, so the
        // check is repeated before calling it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Coordinates are turned into plain decimal strings for the toast.
                    String lat = Double.toString(location.getLatitude());
                    String lng = Double.toString(location.getLongitude());

                    Toast.makeText(getApplicationContext(), "Updated Location: " + lat + "," + lng, Toast.LENGTH_SHORT).show(); //latitude longitude here
                    // The run's work ends with this fix: its updates stop and its client disconnects.
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
            });
            Log.d("reque", "--->>>>");
        }
    }

    /**
     * Returns whether a provider is enabled. A dialog cannot be shown from this background service.
     */
    private boolean checkLocation() {
        return checkIsLocationEnabled();
    }

    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " +
                        "use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        dialog.show();
    }

    private boolean checkIsLocationEnabled() {
        // The LocationManager is fetched again so this check does not depend on onHandleWork
        // having set it; it returns true when the GPS or the network provider is enabled.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
