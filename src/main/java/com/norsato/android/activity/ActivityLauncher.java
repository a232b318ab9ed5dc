/*
 * Runs MainCollageActivity's screen-opening actions only once runtime permissions allow them. Each
 * public open method wraps its action in a PendingCall and hands it to gate with its own request
 * code and permission set. gate runs the call at once when every permission is held; otherwise it
 * parks the call in pending under that code and asks Android. The activity must forward its
 * permission results to onRequestPermissionsResult, which takes the parked call out of its slot
 * and runs it only when every result is granted. The slots are static, so every instance of the
 * activity shares them.
 */
package com.norsato.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * The permission gate of MainCollageActivity: each call runs at once when the permissions are held,
 * else asks for them (through the rationale dialog when Android says to) and runs once granted.
 */
final class ActivityLauncher {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The camera flow also needs both storage permissions, so one request asks for all three.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The request codes double as indexes into pending, so they must stay distinct and within
     * 0..3.
     */
    private static final int REQUEST_COLLAGE_SCREEN = 0;
    private static final int REQUEST_GRID_SCREEN = 1;
    private static final int REQUEST_SELECTED_COLLAGE = 2;
    private static final int REQUEST_CAMERA_FLOW = 3;

    /** The call waiting for each request code's answer. */
    private static final PendingCall[] pending = new PendingCall[4];

    private ActivityLauncher() {
    }

    static void openCollageScreen(MainCollageActivity target, final boolean isFromMainMenu, final boolean loadInterstitialAd) {
        gate(target, REQUEST_COLLAGE_SCREEN, STORAGE, new PendingCall() {
            @Override
            void run(MainCollageActivity target) {
                target.showCollectionFragment(isFromMainMenu, loadInterstitialAd);
            }
        });
    }

    static void openGridScreen(MainCollageActivity target, final boolean isFromShapesScreen, final boolean disableCache, final boolean forShapeListing) {
        gate(target, REQUEST_GRID_SCREEN, STORAGE, new PendingCall() {
            @Override
            void run(MainCollageActivity target) {
                target.showGalleryFragment(isFromShapesScreen, disableCache, forShapeListing);
            }
        });
    }

    static void openSelectedCollage(MainCollageActivity target, final int requestCode) {
        gate(target, REQUEST_SELECTED_COLLAGE, STORAGE, new PendingCall() {
            @Override
            void run(MainCollageActivity target) {
                target.pickImageFromGallery(requestCode);
            }
        });
    }

    static void openCameraFlow(MainCollageActivity target, final int requestCode) {
        gate(target, REQUEST_CAMERA_FLOW, CAMERA, new PendingCall() {
            @Override
            void run(MainCollageActivity target) {
                target.captureCameraPhoto(requestCode);
            }
        });
    }

    /**
     * Codes outside 0..3 belong to other requests and are ignored. The slot is emptied before the
     * call runs, so a call that gates again under the same code can park itself without being
     * wiped. A refused request also leaves nothing behind to run later.
     */
    static void onRequestPermissionsResult(MainCollageActivity target, int requestCode, int[] grantResults) {
        if (requestCode < 0 || requestCode >= pending.length) return;
        PendingCall call = pending[requestCode];
        pending[requestCode] = null;
        if (call != null && allGranted(grantResults)) {
            call.run(target);
        }
    }

    private static void gate(final MainCollageActivity target, final int requestCode, final String[] permissions, PendingCall call) {
        boolean held = true;
        boolean rationale = false;
        // held ends true only when every permission is granted; rationale turns true when Android
        // wants an explanation for any one of them.
        for (String permission : permissions) {
            held &= ContextCompat.checkSelfPermission(target, permission) == PackageManager.PERMISSION_GRANTED;
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(target, permission);
        }
        if (held) {
            call.run(target);
            return;
        }
        // Parking replaces any call still waiting under this code, so only the latest request runs
        // on a grant.
        pending[requestCode] = call;
        if (rationale) {
            // The activity shows its rationale; proceed sends the real request, while cancel drops
            // the parked call so that a later result under this code runs nothing.
            target.onPermissionRequest(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(target, permissions, requestCode);
                }

                @Override
                public void cancel() {
                    pending[requestCode] = null;
                }
            });
        } else {
            ActivityCompat.requestPermissions(target, permissions, requestCode);
        }
    }

    private static boolean allGranted(int[] grantResults) {
        // An empty result array counts as a refusal, so a parked call never runs without an
        // explicit grant.
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    abstract static class PendingCall {
        abstract void run(MainCollageActivity target);
    }
}
