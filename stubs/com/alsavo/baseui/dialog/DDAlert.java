package com.alsavo.baseui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the app framework's confirmation dialog: an AlertDialog whose two buttons call the
 * listeners.
 */
public class DDAlert {

    public interface OnAlertDialogCancelListener {
        void onCancel(Dialog dialog);
    }

    public interface OnAlertDialogOkListener {
        void onOK(Dialog dialog);
    }

    public static Dialog showAlertDialog(Context ctx, String title, String message,
                                         final OnAlertDialogCancelListener cancel, final OnAlertDialogOkListener ok) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel.onCancel((Dialog) d);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ok.onOK((Dialog) d);
                    }
                }).create();
        dialog.show();
        return dialog;
    }
}
