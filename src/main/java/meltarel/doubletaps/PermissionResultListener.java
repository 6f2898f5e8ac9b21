package meltarel.doubletaps;

/**
 * Callbacks for the outcome of a permission request.
 */
public interface PermissionResultListener {
    void onGranted();
    void onDenied();
}
