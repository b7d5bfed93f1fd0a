package pub.devrel.easypermissions.j;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import b.j.a.i;

/**
 * Helper for an androidx.appcompat.app.c_2 host. Requests and rationale checks go through
 * ActivityCompat with the host, and k() gives the host's q().
 */
@SuppressWarnings("Convert2Diamond")
class b_2 extends d_2<androidx.appcompat.app.c_2> {
    public b_2(androidx.appcompat.app.c_2 host) {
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
    public i k() {
        return c().q();
    }
}
