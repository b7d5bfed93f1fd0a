package pub.devrel.easypermissions.j;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

/**
 * Holds the host that c() returns. The static factories pick the subclass by SDK level and host
 * type.
 */
public abstract class g_2<T> {
    private T a;

    public g_2(T host) {
        this.a = host;
    }

    /**
     * Below M this is f_2; from M on it is b_2 for an AppCompatActivity host, otherwise a_2.
     */
    public static g_2<? extends Activity> d(Activity host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new f_2<>(host);
        } else {
            if (host instanceof androidx.appcompat.app.AppCompatActivity)
                return new b_2((androidx.appcompat.app.AppCompatActivity) host);
            else
                return new a_2(host);
        }
    }

    public static g_2<Fragment> e(Fragment host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new f_2<>(host);
        } else {
            return new e_2(host);
        }
    }

    public static g_2<androidx.fragment.app.Fragment> f(androidx.fragment.app.Fragment host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new f_2<>(host);
        } else {
            return new h(host);
        }
    }

    /**
     * True as soon as one permission needs a rationale; an empty list gives false.
     */
    private boolean h(String ... perms) {
        for (String perm : perms) {
            if (i(perm)) {
                return true;
            }
        }
        return false;
    }
    public abstract void a(int requestCode, String ... perms);

    public abstract Context b();

    public T c() {
        return a;
    }

    public abstract void j(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms);

    public abstract boolean i(String perm);

    // Shows the rationale first when any permission needs one, otherwise requests directly
    public void g(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms) {
        // With an empty perms list this goes straight to a() with no permissions.
        if (h(perms)) {
            j(rationale, positiveButton, negativeButton, theme, requestCode, perms);
        } else {
            a(requestCode, perms);
        }
    }
}
