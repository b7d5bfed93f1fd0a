package pub.devrel.easypermissions.j;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/**
 * Helper for a plain Activity host. Requests and rationale checks go through ActivityCompat with
 * the host, and getFragmentManager() gives the host's getFragmentManager().
 */
class ActivityPermissionHelper extends BaseFrameworkPermissionsHelper<Activity> {
    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    /**
     * The result arrives in the host's onRequestPermissionsResult with the same requestCode.
     */
    @Override
    public void directRequestPermissions(int requestCode, String ... perms) {
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    /**
     * An Activity is a Context, so the host itself is returned.
     */
    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    /**
     * The framework FragmentManager, which the base class uses to add the rationale dialog.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getFragmentManager();
    }
}
