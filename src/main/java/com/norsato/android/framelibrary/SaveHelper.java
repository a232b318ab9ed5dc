/*
 * Runs the save at once when storage write permission is held. Otherwise it stores the save action
 * in a static field and asks for permission, either directly or through FrameActivity's
 * requestStoragePermission when Android says a rationale should be shown. FrameActivity has to
 * forward its permission result to onRequestPermissionsResult, which runs the stored action only
 * on a grant.
 */
package com.norsato.android.framelibrary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * The storage permission gate in front of FrameActivity.runSaveTask. A save that has to ask waits
 * here until Android reports the answer.
 */
public class SaveHelper {

    private static final int REQUEST_SAVE = 1;
    private static final String[] PERMISSION_SAVE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds one action at a time, so a second request before the answer replaces the first.
     */
    private static int pendingAction;

    public static void saveWithPermissionCheck(final FrameActivity target, int saveAction) {
        if (ContextCompat.checkSelfPermission(target, PERMISSION_SAVE[0]) == PackageManager.PERMISSION_GRANTED) {
            target.runSaveTask(saveAction);
            return;
        }
        pendingAction = saveAction;
        if (ActivityCompat.shouldShowRequestPermissionRationale(target, PERMISSION_SAVE[0])) {
            target.requestStoragePermission(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(target, PERMISSION_SAVE, REQUEST_SAVE);
                }

                // Cancelling drops the save; pendingAction stays set but runs only if a later
                // grant for REQUEST_SAVE arrives.
                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SAVE, REQUEST_SAVE);
        }
    }

    public static void onRequestPermissionsResult(FrameActivity target, int requestCode, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as no grant.
        if (requestCode == REQUEST_SAVE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            target.runSaveTask(pendingAction);
        }
    }
}
