package com.bribenor.musefocus.permissionHandling;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Asks the system for runtime permissions and keeps each PermissionsResultAction waiting until
 * the activity forwards the answer to notifyPermissionsChange. Used on the main thread only.
 */
public class PermissionsManager {
    /**
     * Every request uses this code; results reach actions by permission name, not by code.
     */
    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    private final List<PendingAction> pending = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs action.onGranted() at once when every permission is already granted; otherwise the
     * missing ones are requested and the action waits for their results.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        // Only the missing permissions are kept; those already granted are not checked again.
        pending.add(new PendingAction(action, missing));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Every waiting action whose requested permissions all appear in the results stops waiting
     * and gets onDenied for its first refused permission, or onGranted if none was refused.
     * Callbacks run after the list is updated, so they may request again.
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        List<String> names = Arrays.asList(permissions);
        List<PendingAction> answered = new ArrayList<>();
        for (Iterator<PendingAction> it = pending.iterator(); it.hasNext(); ) {
            PendingAction entry = it.next();
            // An action waits until one result covers all its permissions. An empty result, as
            // when a request is interrupted, answers none.
            if (names.containsAll(entry.permissions)) {
                answered.add(entry);
                it.remove();
            }
        }
        for (PendingAction entry : answered) {
            String refused = null;
            for (String permission : entry.permissions) {
                // Looked up by name, so the result order may differ from the order asked.
                if (results[names.indexOf(permission)] != PackageManager.PERMISSION_GRANTED) {
                    refused = permission;
                    break;
                }
            }
            if (refused != null) {
                // Only the first refused permission, in the action's own order, is reported.
                entry.action.onDenied(refused);
            } else {
                entry.action.onGranted();
            }
        }
    }

    /** An action and the permissions it asked the system for. */
    private static class PendingAction {
        final PermissionsResultAction action;
        final List<String> permissions;

        PendingAction(PermissionsResultAction action, List<String> permissions) {
            this.action = action;
            this.permissions = permissions;
        }
    }
}
