package pub.devrel.easypermissions.j;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

/**
 * Helper for a framework Fragment host. Requests, the rationale check, Context and
 * getFragmentManager() all go through the host's own methods.
 */
class FrameworkFragmentPermissionHelper extends BaseFrameworkPermissionsHelper<Fragment> {
    public FrameworkFragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String ... perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // Fragment.getActivity() is null while the fragment is not attached.
        return getHost().getActivity();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        // This is the host fragment's child manager, not its activity's.
        return getHost().getChildFragmentManager();
    }
}
