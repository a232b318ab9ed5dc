/*
 * Builds and shows an AlertDialog around a caller-supplied view in a single call. It adds an
 * optional title, a positive button labelled btnOk that runs the caller's listener, and, if
 * requested, a negative button.
 */
package com.norsato.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import beauty.plus.garden.photo.frame.R;

public class DialogHelper {
    public static void showDialog(Activity context, View viewDialog, String title, String btnOk, boolean cancelable, boolean showNegativeButton, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // TextUtils.isEmpty is true for both null and "", so either value leaves the dialog with
        // no title set.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(viewDialog);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(btnOk, onClickListener);
        if (showNegativeButton) {
            // The label comes from a fixed string resource rather than a parameter, and the
            // caller's listener is never attached to this button.
            builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing to do; the dialog closes itself
                }
            });
        }
        // show creates and displays the dialog, but nothing is returned, so callers keep no handle
        // to dismiss it themselves.
        builder.show();
    }
}
