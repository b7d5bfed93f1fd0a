/*
 * Does the same rationale-dialog job as the framework helper, but with AndroidX fragments taken
 * from getSupportFragmentManager. A RationaleDialogFragmentCompat already present under the tag
 * "RationaleDialogFragmentCompat" stops a second dialog from being shown.
 */
package pub.devrel.easypermissions.j;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

public abstract class BaseSupportPermissionsHelper<T> extends PermissionHelper<T> {
    public BaseSupportPermissionsHelper(T host) {
        super(host);
    }

    @Override
    public void showRequestPermissionRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms) {
        final FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.Fragment fragment = fm.findFragmentByTag("RationaleDialogFragmentCompat");
        if (fragment instanceof pub.devrel.easypermissions.RationaleDialogFragmentCompat) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        // This compat newInstance takes the rationale text first, then the positive and negative
        // buttons, which differs from the framework variant.
        pub.devrel.easypermissions.RationaleDialogFragmentCompat
                .newInstance(rationale, positiveButton, negativeButton, theme, requestCode, perms)
                .showAllowingStateLoss(fm, "RationaleDialogFragmentCompat");
    }

    public abstract FragmentManager getSupportFragmentManager();
}
