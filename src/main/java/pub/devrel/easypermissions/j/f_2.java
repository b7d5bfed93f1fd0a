package pub.devrel.easypermissions.j;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Used below API 23 (M). i() always returns false, so g() goes straight to a(), which throws;
 * callers must not request permissions on this path.
 */
@SuppressWarnings("Convert2Diamond")
class f_2<T> extends g_2<T> {
    public f_2(T host) {
        super(host);
    }

    @Override
    public void a(int requestCode, String ... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    /**
     * Resolves the Context from the host type and throws IllegalStateException for any other host.
     */
    @Override
    public Context b() {
        if (c() instanceof Activity) {
            return (Activity) c();
        } else if (c() instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) c()).getContext();
        } else if (c() instanceof Fragment) {
            return ((Fragment) c()).getActivity();
        } else {
            throw new IllegalStateException("Unknown host: " + c());
        }
    }

    @Override
    public boolean i(String perm) {
        return false;
    }

    @Override
    public void j(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }
}
