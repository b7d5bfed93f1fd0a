/*
 * Takes the place of the real helpers below M, where nothing is asked at run time. Requests and
 * the rationale dialog both throw IllegalStateException, the rationale check is false for every
 * permission, and only getContext does real work, working out a Context from whatever host type it
 * was given.
 */
package pub.devrel.easypermissions.j;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Used below API 23 (M). shouldShowRequestPermissionRationale() always returns false, so
 * requestPermissions() goes straight to directRequestPermissions(), which throws;
 * callers must not request permissions on this path.
 */
@SuppressWarnings("Convert2Diamond")
class LowApiPermissionsHelper<T> extends PermissionHelper<T> {
    public LowApiPermissionsHelper(T host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String ... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        // The checks run in this order: Activity, then androidx Fragment, then framework Fragment.
        // Any other host type throws, with the host named in the message.
        if (getHost() instanceof Activity) {
            return (Activity) getHost();
        } else if (getHost() instanceof androidx.fragment.app.Fragment) {
            // An androidx Fragment gives its own getContext(), while a framework Fragment gives
            // its Activity; either one is null while the fragment is detached.
            return ((androidx.fragment.app.Fragment) getHost()).getContext();
        } else if (getHost() instanceof Fragment) {
            return ((Fragment) getHost()).getActivity();
        } else {
            throw new IllegalStateException("Unknown host: " + getHost());
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return false;
    }

    @Override
    public void showRequestPermissionRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }
}
