package pub.devrel.easypermissions.j;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

/**
 * Holds the host that getHost() returns. The static factories pick the subclass by SDK level and host
 * type.
 */
public abstract class PermissionHelper<T> {
    /**
     * Assigned only in the constructor.
     */
    private T host;

    public PermissionHelper(T host) {
        this.host = host;
    }

    /**
     * Below M this is LowApiPermissionsHelper; from M on it is AppCompatActivityPermissionsHelper
     * for an AppCompatActivity host, otherwise ActivityPermissionHelper.
     */
    public static PermissionHelper<? extends Activity> newInstance(Activity host) {
        // The SDK check comes first, so below M even an AppCompatActivity gets the low-API helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionsHelper<>(host);
        } else {
            // The AppCompat test must stay ahead of the plain Activity fallback. The else branch
            // takes every Activity.
            if (host instanceof androidx.appcompat.app.AppCompatActivity)
                return new AppCompatActivityPermissionsHelper((androidx.appcompat.app.AppCompatActivity) host);
            else
                return new ActivityPermissionHelper(host);
        }
    }

    /**
     * Below M this is LowApiPermissionsHelper; otherwise it is FrameworkFragmentPermissionHelper.
     */
    public static PermissionHelper<Fragment> newInstance(Fragment host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionsHelper<>(host);
        } else {
            return new FrameworkFragmentPermissionHelper(host);
        }
    }

    /**
     * Below M this is LowApiPermissionsHelper; otherwise it is SupportFragmentPermissionHelper.
     */
    public static PermissionHelper<androidx.fragment.app.Fragment> newInstance(androidx.fragment.app.Fragment host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionsHelper<>(host);
        } else {
            return new SupportFragmentPermissionHelper(host);
        }
    }

    /**
     * True as soon as one permission needs a rationale; an empty list gives false.
     */
    private boolean shouldShowRationale(String ... perms) {
        for (String perm : perms) {
            // The loop stops at the first match, so later permissions are not asked about.
            if (shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Asks for the permissions with no rationale shown first.
     */
    public abstract void directRequestPermissions(int requestCode, String ... perms);

    public abstract Context getContext();

    public T getHost() {
        return host;
    }

    /**
     * requestPermissions() calls this with the same requestCode and perms it received.
     */
    public abstract void showRequestPermissionRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms);

    public abstract boolean shouldShowRequestPermissionRationale(String perm);

    // Shows the rationale first when any permission needs one, otherwise requests directly
    public void requestPermissions(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String ... perms) {
        // With an empty perms list this goes straight to directRequestPermissions() with no permissions.
        if (shouldShowRationale(perms)) {
            showRequestPermissionRationale(rationale, positiveButton, negativeButton, theme, requestCode, perms);
        } else {
            directRequestPermissions(requestCode, perms);
        }
    }
}
