/*
 * Static helpers that check and request camera and location permission through EasyPermissions,
 * with a rationale made of the quoted app name and a localized sentence. Each request method
 * returns without prompting when access is already granted. checkLocationPermission also keeps the
 * cached coordinates "s_lat" and "s_lon" in default SharedPreferences in step with the grant. It
 * clears them while location is denied and fills them from the last known fix once it is granted
 * and either value is empty. The two show methods display fixed messages through AppUtility.
 */
package it.nbf.sweetkissfidelity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionHelper {

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String COARSE_LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static void requestCameraPermission(Activity activity, int requestCode) {
        if (isCameraGranted(activity)) return;

        String[] permissions = {CAMERA_PERMISSION};
        PermissionRequest.Builder builder =
                new PermissionRequest.Builder(activity, requestCode, permissions);
        // The rationale is the app name in double quotes followed by the camera sentence.
        builder.setRationale("\"" + activity.getString(R.string.lbl_app_name) + "\" " + activity.getString(R.string.permission_camera));
        builder.setNegativeButtonText(activity.getString(R.string.btn_annulla));
        builder.setPositiveButtonText(activity.getString(R.string.btn_ok));
        EasyPermissions.requestPermissions(builder.build());
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        if (checkLocationPermission(activity)) return;

        // Coarse and fine location are asked for together, matching checkLocationPermission, which
        // needs both.
        String[] permissions = {COARSE_LOCATION_PERMISSION, FINE_LOCATION_PERMISSION};
        PermissionRequest.Builder builder =
                new PermissionRequest.Builder(activity, requestCode, permissions);
        builder.setRationale("\"" + activity.getString(R.string.lbl_app_name) + "\" " + activity.getString(R.string.permission_location));
        builder.setNegativeButtonText(activity.getString(R.string.btn_annulla));
        builder.setPositiveButtonText(activity.getString(R.string.btn_ok));
        EasyPermissions.requestPermissions(builder.build());
    }

    public static boolean shouldShowCameraRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSION);
    }

    public static boolean shouldShowLocationRationale(Activity activity) {
        // True only when the rationale would be shown for both location permissions.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, COARSE_LOCATION_PERMISSION) && ActivityCompat.shouldShowRequestPermissionRationale(activity, FINE_LOCATION_PERMISSION);
    }

    public static boolean isCameraGranted(Activity activity) {
        return EasyPermissions.hasPermissions(activity, CAMERA_PERMISSION);
    }

    public static boolean checkLocationPermission(Activity activity) {
        // hasPermissions is true only when every permission listed is granted.
        boolean locationGranted = EasyPermissions.hasPermissions(activity, COARSE_LOCATION_PERMISSION, FINE_LOCATION_PERMISSION);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!locationGranted) {
            // Once location is denied, any stored coordinate is erased, so no stale position is
            // kept; commit() writes before returning.
            if (!preferences.getString("s_lat", "").equals("") || !preferences.getString("s_lon", "").equals("")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("s_lat", "");
                editor.putString("s_lon", "");
                editor.commit();
            }
        } else {
            // A fetch happens only when a coordinate is empty; stored values are never refreshed
            // here.
            if (preferences.getString("s_lat", "").equals("") || preferences.getString("s_lon", "").equals("")) {
                fetchLastLocation(activity, preferences);
            }
        }

        return locationGranted;
    }

    /**
     * Tries the network provider's last known fix, then GPS, and stores the result as strings, or
     * empty strings when there is no fix or access is refused.
     */
    private static void fetchLastLocation(Activity activity, SharedPreferences preferences) {
        // 9999999.99 marks a missing position
        Double lat = 9999999.99;
        // Both start at the sentinel, so they stay at it unless a Location is found.
        Double lon = 9999999.99;

        try {
            LocationManager mLocationManager = (LocationManager)(activity.getSystemService(Context.LOCATION_SERVICE));
            LocationListener mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {}
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {}
                @Override
                public void onProviderEnabled(String s) {}
                @Override
                public void onProviderDisabled(String s) {}
            };
            Location location = null;
            if (mLocationManager != null) {
                try {
                    location = mLocationManager.getLastKnownLocation("network");
                    final String providerString;
                    // providerString becomes "gps" here even when GPS also has no fix, so the
                    // single update is then requested from GPS.
                    if (location == null) {
                        location = mLocationManager.getLastKnownLocation("gps");
                        providerString = "gps";
                    } else
                        providerString = "network";

                    // This asks for one update with a listener that does nothing; it only prompts
                    // the provider to update, and the request ends with that update.
                    mLocationManager.requestSingleUpdate(providerString, mLocationListener, null);
                }
                catch (SecurityException e) {}
            }
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        }
        catch (Exception err) {}

        try {
            SharedPreferences.Editor editor = preferences.edit();
            // The boxed Double is unboxed for ==, so this is a numeric test; a real latitude lies
            // within ±90 and can never equal the sentinel.
            if (lat == 9999999.99 || lon == 9999999.99) {
                editor.putString("s_lat", "");
                editor.putString("s_lon", "");
            } else {
                // Double.toString gives the decimal form, e.g. 45.4642 is stored as "45.4642".
                editor.putString("s_lat", lat.toString());
                editor.putString("s_lon", lon.toString());
            }
            // commit() is synchronous, so the next checkLocationPermission call reads the new
            // values.
            editor.commit();
        }
        catch (Exception err) { }
    }

    public static void showCameraRationale(Activity activity) {
        AppUtility.showMessage(activity, activity.getString(R.string.msg_alert_camera));
    }

    public static void showLocationError(Activity activity) {
        AppUtility.showMessage(activity, activity.getString(R.string.lbl_localizzazione_error));
    }
}
