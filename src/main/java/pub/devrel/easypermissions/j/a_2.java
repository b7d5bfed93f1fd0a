package pub.devrel.easypermissions.j;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/**
 * Helper for a plain Activity host. Requests and rationale checks go through ActivityCompat with
 * the host, and k() gives the host's getFragmentManager().
 */
class a_2 extends c_2<Activity> {
    public a_2(Activity host) {
        super(host);
    }

    @Override
    public void a(int requestCode, String ... perms) {
        ActivityCompat.requestPermissions(c(), perms, requestCode);
    }

    @Override
    public Context b() {
        return c();
    }

    @Override
    public boolean i(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(c(), perm);
    }

    @Override
    public FragmentManager k() {
        return c().getFragmentManager();
    }
}
