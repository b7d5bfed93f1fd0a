package pub.devrel.easypermissions.j;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Helper for a androidx.fragment.app.Fragment host. Requests, the rationale check, Context and k() all go through the
 * host's own methods.
 */
@SuppressWarnings("Convert2Diamond")
class h extends d_2<androidx.fragment.app.Fragment> {
    public h(androidx.fragment.app.Fragment host) {
        super(host);
    }

    @Override
    public void a(int requestCode, String ... perms) {
        c().requestPermissions(perms, requestCode);
    }

    @Override
    public Context b() {
        return c().getActivity();
    }

    @Override
    public boolean i(String perm) {
        return c().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager k() {
        return c().getChildFragmentManager();
    }
}
