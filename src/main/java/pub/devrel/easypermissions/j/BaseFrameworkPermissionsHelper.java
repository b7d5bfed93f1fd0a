/*
 * Shows a permission rationale dialog by way of the framework (android.app) fragment manager,
 * which subclasses supply through getFragmentManager. Before it creates the dialog, it looks for a
 * fragment under the tag "RationaleDialogFragment". If one is already showing, it returns without
 * doing anything, so repeated requests cannot stack dialogs.
 */
package pub.devrel.easypermissions.j;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;

public abstract class BaseFrameworkPermissionsHelper<T> extends PermissionHelper<T> {
    public BaseFrameworkPermissionsHelper(T host) {
        super(host);
    }

    @Override
    public void showRequestPermissionRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms) {
        final FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("RationaleDialogFragment");
        if (fragment instanceof pub.devrel.easypermissions.RationaleDialogFragment) {
            Log.d("BFPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        // showAllowingStateLoss lets the dialog be committed even after the host has saved its
        // state. The arguments go in newInstance's order here: positive button, negative button,
        // then the rationale text.
        pub.devrel.easypermissions.RationaleDialogFragment
                .newInstance(positiveButton, negativeButton, rationale, theme, requestCode, perms)
                .showAllowingStateLoss(fm, "RationaleDialogFragment");
    }

    public abstract FragmentManager getFragmentManager();
}
