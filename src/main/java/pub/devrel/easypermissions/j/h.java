package pub.devrel.easypermissions.j;

import android.content.Context;

import b.j.a.i;

/**
 * Helper for a b.j.a.d_2 host. Requests, the rationale check, Context and k() all go through the
 * host's own methods.
 */
@SuppressWarnings("Convert2Diamond")
class h extends d_2<b.j.a.d_2> {
    public h(b.j.a.d_2 host) {
        super(host);
    }

    @Override
    public void a(int requestCode, String ... perms) {
        c().X0(perms, requestCode);
    }

    @Override
    public Context b() {
        return c().h();
    }

    @Override
    public boolean i(String perm) {
        return c().l1(perm);
    }

    @Override
    public i k() {
        return c().o();
    }
}
