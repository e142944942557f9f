/*
 * Builds the SDK's alert dialogs through a wrapped AlertDialog.Builder. The two factories set the
 * message, and optionally a title. Button setters chain and can be called in any order before
 * show. Every button's listener closes the dialog before running its action.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The SDK's dialogs: a message with one close button, or a title and message with two buttons.
 * Each button closes the dialog and then runs its action, if any.
 */
public final class ConfirmDialog {
    private final AlertDialog.Builder builder;

    private ConfirmDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    /**
     * When cancelable is false, the back key and outside touches cannot close the dialog, so only
     * a button can.
     */
    public static ConfirmDialog create(Activity activity, String msg, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.builder.setMessage(msg).setCancelable(cancelable);
        return dialog;
    }

    /**
     * This variant is never cancelable.
     */
    public static ConfirmDialog create(Activity activity, String title, String msg) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.builder.setTitle(title).setMessage(msg).setCancelable(false);
        return dialog;
    }

    /**
     * Same as setPositiveButton; a one-button dialog uses the positive slot.
     */
    public ConfirmDialog setButton(String text, Runnable action) {
        return setPositiveButton(text, action);
    }

    public ConfirmDialog setPositiveButton(String text, Runnable action) {
        builder.setPositiveButton(text, listener(action));
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, Runnable action) {
        builder.setNegativeButton(text, listener(action));
        return this;
    }

    /**
     * Builds and shows a new dialog from the builder each time it is called.
     */
    public void show() {
        builder.show();
    }

    /**
     * Closing happens first, so an action that opens another dialog does not stack it over this
     * one. A null action only closes the dialog.
     */
    private static DialogInterface.OnClickListener listener(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        };
    }
}
