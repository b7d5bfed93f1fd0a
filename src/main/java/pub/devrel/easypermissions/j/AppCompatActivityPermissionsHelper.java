/*
 * Fills in PermissionHelper's abstract calls for an AppCompatActivity host by passing the stored
 * host to ActivityCompat. PermissionHelper.requestPermissions decides, through
 * shouldShowRequestPermissionRationale here, whether to show the rationale or go straight to
 * directRequestPermissions.
 */
package pub.devrel.easypermissions.j;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import androidx.fragment.app.FragmentManager;

/**
 * Helper for an androidx.appcompat.app.AppCompatActivity host. Requests and rationale checks go through
 * ActivityCompat with the host, and getSupportFragmentManager() gives the host's
 * getSupportFragmentManager().
 */
@SuppressWarnings("Convert2Diamond")
class AppCompatActivityPermissionsHelper extends BaseSupportPermissionsHelper<androidx.appcompat.app.AppCompatActivity> {
    public AppCompatActivityPermissionsHelper(androidx.appcompat.app.AppCompatActivity host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String ... perms) {
        // ActivityCompat wants the activity, the permission array and then the code; the same
        // requestCode comes back with the result that is delivered to the activity.
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    @Override
    public Context getContext() {
        // The activity is itself a Context, so it is returned as it is.
        return getHost();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // This hands back the activity's own support manager, not a child manager as the fragment
        // helpers do.
        return getHost().getSupportFragmentManager();
    }
}
