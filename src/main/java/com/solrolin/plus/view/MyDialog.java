/*
 * Shows a one-button message dialog built with AlertDialog.Builder, where the caller decides
 * whether Back or an outside touch may dismiss it.
 */
package com.solrolin.plus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with one 确定 button that closes it and calls the listener.
 */
public class MyDialog {
    private static final MyDialog INSTANCE = new MyDialog();

    private MyDialog() {
    }

    public static MyDialog getInstance() {
        return INSTANCE;
    }

    public static void show(Context context, String content, boolean cancelable, final OnConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener runs after dismiss and must not be null. It runs only for
                        // the button, not when the dialog is cancelled.
                        listener.onConfirmClick();
                    }
                })
                .show();
    }

    public interface OnConfirmListener {
        void onConfirmClick();
    }
}
