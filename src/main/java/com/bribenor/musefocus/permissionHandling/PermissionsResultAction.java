package com.bribenor.musefocus.permissionHandling;

/**
 * Callback for PermissionsManager.requestPermissionsIfNecessaryForResult. One of the two
 * methods runs once the answer is known.
 */
public abstract class PermissionsResultAction {

    /** All requested permissions are granted. */
    public abstract void onGranted();

    /** The user refused permission (the first refused one if several were). */
    public abstract void onDenied(String permission);
}
