package pub.devrel.easypermissions.j;

import android.util.Log;

import b.j.a.i;

public abstract class d_2<T> extends g_2<T> {
    public d_2(T host) {
        super(host);
    }

    @Override
    public void j(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms) {
        // If a fragment tagged "RationaleDialogFragmentCompat" is already there, nothing is shown,
        // so repeated calls don't stack dialogs.
        final i fm = k();
        b.j.a.d_2 fragment = fm.d("RationaleDialogFragmentCompat");
        if (fragment instanceof pub.devrel.easypermissions.i) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        // Shown under the same tag the check above looks for.
        pub.devrel.easypermissions.i
                .w1(rationale, positiveButton, negativeButton, theme, requestCode, perms)
                .x1(fm, "RationaleDialogFragmentCompat");
    }

    public abstract i k();
}
