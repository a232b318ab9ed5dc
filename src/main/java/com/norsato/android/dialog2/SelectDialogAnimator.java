/*
 * Drives a two-button picker panel: the constructor loads two slide-in animations and looks up the
 * camera and gallery buttons once, showDialog reveals a panel and plays those animations, and the
 * hide methods make the panel or an overlay invisible. Build it only after the activity's layout
 * is set, or the button lookups find nothing.
 */
package com.norsato.android.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import beauty.plus.garden.photo.frame.R;

public class SelectDialogAnimator {


    public static int defaultState = 0;
    public static int activeState = 1;
    View cameraButton;
    View galleryButton;
    private Animation slideInLeftAnimation;
    private Animation slideInRightAnimation;

    public SelectDialogAnimator(Activity context) {
        slideInLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left);
        slideInRightAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right);

        cameraButton = context.findViewById(R.id.select_dialog_button_camera);
        galleryButton = context.findViewById(R.id.select_dialog_button_gallery);


    }

    public void showDialog(View dialog) {
        dialog.setVisibility(View.VISIBLE);
        dialog.bringToFront();
        galleryButton.startAnimation(slideInLeftAnimation);
        cameraButton.startAnimation(slideInRightAnimation);
    }

    public void hideOnSelection(View dialog, View overlay, int selectedbutton) {
        // Choosing the image container hides only the overlay, a gallery or camera choice hides
        // only the panel, and any other id changes nothing.
        if (selectedbutton == R.id.select_image_container) {
            overlay.setVisibility(View.INVISIBLE);
        } else if (selectedbutton == R.id.select_dialog_button_gallery || selectedbutton == R.id.select_dialog_button_camera) {
            dialog.setVisibility(View.INVISIBLE);
        }
    }

    public boolean hideIfVisible(View dialog) {
        int visibility = dialog.getVisibility();
        // Returns true only when this call did the hiding.
        if (visibility == View.VISIBLE) {

            dialog.setVisibility(View.INVISIBLE);

            return true;
        }
        return false;
    }
}
