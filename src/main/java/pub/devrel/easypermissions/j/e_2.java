package pub.devrel.easypermissions.j;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

/**
 * Helper for a framework Fragment host. Requests, the rationale check, Context and k() all go
 * through the host's own methods.
 */
class e_2 extends c_2<Fragment> {
    public e_2(Fragment host) {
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
