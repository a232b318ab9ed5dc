package com.norsato.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import beauty.plus.garden.photo.frame.R;

public class DialogHelper {
    public static void showDialog(Activity context, View viewDialog, String title, String btnOk, boolean isTouchOutside, boolean isCancelable, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(viewDialog);
        // isTouchOutside, not isCancelable, decides whether back or an outside tap dismisses the
        // dialog.
        builder.setCancelable(isTouchOutside);
        builder.setPositiveButton(btnOk, onClickListener);
        // isCancelable only decides whether a negative button is shown.
        if (isCancelable) {
            builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing to do; the dialog closes itself
                }
            });
        }
        builder.show();
    }
}
