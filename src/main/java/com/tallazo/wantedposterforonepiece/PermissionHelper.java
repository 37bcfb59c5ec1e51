/*
 * The static factory checks the permission. If it is granted, the factory runs the callback at
 * once and returns a helper that is not waiting. Otherwise it marks the helper waiting and starts
 * the system prompt, and the activity must pass the prompt's answer to onRequestPermissionsResult
 * of each helper it holds. An answer is matched by the type's request code alone, so two waiting
 * helpers of the same type would both take the same answer.
 */
package com.tallazo.wantedposterforonepiece;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runs an action once a permission is granted: at once when it already is, otherwise after the
 * user grants it in the system prompt. A denial runs nothing.
 */
public class PermissionHelper {

    public interface PermissionAffirmativeCallback {
        void onPermissionConfirmed();
    }

    private final PermissionType type;
    private final PermissionAffirmativeCallback callback;
    private boolean waiting;

    private PermissionHelper(PermissionType type, PermissionAffirmativeCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    public static PermissionHelper permissionHelper(PermissionType type, Activity activity,
                                                    PermissionAffirmativeCallback callback) {
        PermissionHelper helper = new PermissionHelper(type, callback);
        // A grant found here runs the callback on the caller's thread, before the factory returns.
        if (ContextCompat.checkSelfPermission(activity, type.permission)
                == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionConfirmed();
        } else {
            // waiting is set before the request goes out, because the answer arrives later through
            // the activity.
            helper.waiting = true;
            ActivityCompat.requestPermissions(activity, new String[]{type.permission}, type.requestCode);
        }
        return helper;
    }

    /**
     * Takes the prompt's answer and runs the waiting action when it grants this permission.
     * Returns true when this helper waits no more, so it can be let go.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers with another request code leave the helper waiting, and so does any answer after
        // the first.
        if (waiting && requestCode == type.requestCode) {
            waiting = false;
            // Only the first entry is read. An empty array, which a cancelled prompt can give,
            // counts as a denial, so the callback does not run.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionConfirmed();
            }
        }
        // A helper that never waited returns true as well, whatever the answer.
        return !waiting;
    }
}
