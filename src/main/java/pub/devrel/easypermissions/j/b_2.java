package pub.devrel.easypermissions.j;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import androidx.fragment.app.FragmentManager;

/**
 * Helper for an androidx.appcompat.app.AppCompatActivity host. Requests and rationale checks go through
 * ActivityCompat with the host, and k() gives the host's getSupportFragmentManager().
 */
@SuppressWarnings("Convert2Diamond")
class b_2 extends d_2<androidx.appcompat.app.AppCompatActivity> {
    public b_2(androidx.appcompat.app.AppCompatActivity host) {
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
        return c().getSupportFragmentManager();
    }
}
