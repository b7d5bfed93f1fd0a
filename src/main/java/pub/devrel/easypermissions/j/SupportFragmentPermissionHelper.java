/*
 * Passes each PermissionHelper call to an androidx Fragment host, so the request goes out from the
 * fragment and its result is delivered to that fragment rather than to its activity.
 */
package pub.devrel.easypermissions.j;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Helper for a androidx.fragment.app.Fragment host. Requests, the rationale check, Context and getSupportFragmentManager() all go through the
 * host's own methods.
 */
@SuppressWarnings("Convert2Diamond")
class SupportFragmentPermissionHelper extends BaseSupportPermissionsHelper<androidx.fragment.app.Fragment> {
    public SupportFragmentPermissionHelper(androidx.fragment.app.Fragment host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String ... perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // The Context is the fragment's activity, so it is null while the fragment is detached.
        return getHost().getActivity();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // The child manager is used, so fragments added through it sit inside this fragment.
        return getHost().getChildFragmentManager();
    }
}
