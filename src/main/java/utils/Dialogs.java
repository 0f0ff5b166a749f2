/*
 * Builds and shows AlertDialogs for errors, OK-only messages and OK/Cancel confirmations, turning
 * button presses into Runnable callbacks. The resource-id and shorter showError overloads delegate
 * to the fuller string variants. runEmptyAction serves as the do-nothing Cancel callback.
 * handleCredentialsExpired chains an error dialog to opening LoginActivity once OK is pressed.
 * Every method shows its dialog at once on the given Context.
 */
package utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.LoginActivity;

public class Dialogs {

    public static void showError(final Context context, final int errorId) {
        // Resolves the resource id to text first, so an invalid id fails here before any dialog is
        // built.
        showError(context, context.getString(errorId));
    }

    public static void showError(final Context context, final String errorMessage) {
        // Passes a null follow-up, which the OK handler below skips.
        showError(context, errorMessage, null);
    }

    /**
     * doAfter runs only when OK is pressed; closing the dialog with back or by touching outside
     * skips it.
     */
    public static void showError(final Context context, final String errorMessage, final Runnable doAfter) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (doAfter != null) {
                            doAfter.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Unlike showError, the callback is tied to dismissal, so it runs whether the user presses OK,
     * presses back or touches outside the dialog.
     */
    public static void showErrorWithDismissAction(final Context context, final String errorMessage, final Runnable doOnDismiss) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (doOnDismiss != null) {
                            doOnDismiss.run();
                        }
                    }
                })
                .show();
    }

    /**
     * All texts are string resource ids. Cancel runs the empty action, and okAction is called
     * without a check, so it must not be null.
     */
    public static void showOkCancelDialog(final Context context, final int title, final int message, final int okText, final int cancelText, final Runnable okAction) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runEmptyAction();
                    }
                })
                .show();
    }

    /**
     * Delegates with a cancel callback that does nothing, so only okAction has an effect; both
     * buttons use the platform OK and Cancel labels.
     */
    public static void showOkCancelDialog(final Context context, final String title, final String message, final Runnable okAction) {
        showOkCancelDialog(context, title, message, okAction, new Runnable() {
            @Override
            public void run() {
                runEmptyAction();
            }
        });
    }

    /**
     * Both buttons use fixed platform labels, and both actions are called without null checks, so
     * neither may be null.
     */
    public static void showOkCancelDialog(final Context context, final String title, final String message, final Runnable okAction, final Runnable cancelAction) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAction.run();
                    }
                })
                .show();
    }

    /**
     * Same behaviour as the resource-id variant but with literal strings; pressing Cancel only
     * closes the dialog.
     */
    public static void showOkCancelDialog(final Context context, final String title, final String message, final String okText, final String cancelText, final Runnable okAction) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runEmptyAction();
                    }
                })
                .show();
    }

    /**
     * The fullest variant: the caller chooses both labels and both callbacks, neither of which may
     * be null.
     */
    public static void showOkCancelDialog(final Context context, final String title, final String message, final String okText, final String cancelText,
                                          final Runnable okAction, final Runnable cancelAction) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okAction.run();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAction.run();
                    }
                })
                .show();
    }

    /**
     * Has no title and no callback, so OK just closes the dialog.
     */
    public static void showOkDialog(final Context context, final String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens LoginActivity from the given context only when OK is pressed; closing the dialog any
     * other way does not navigate.
     */
    public static void handleCredentialsExpired(final Context context) {
        showError(context, context.getString(R.string.error_credentials_expired), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Does nothing; it is passed as the Cancel callback so that those buttons just close their
     * dialog.
     */
    public static void runEmptyAction() {}
}
