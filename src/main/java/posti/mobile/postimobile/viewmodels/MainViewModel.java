/*
 * Drives login and logout for a host activity. doLogin starts LoginActivity for a result and keeps
 * the callbacks, and the host must route its results back through onActivityResult. Logout asks
 * for confirmation before logging out.
 */
package posti.mobile.postimobile.viewmodels;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import posti.mobile.postimobile.R;
import posti.mobile.postimobile.activities.LoginActivity;
import posti.mobile.postimobile.session.LoginManager;

import utils.Dialogs;
import utils.NavigateTo;

public class MainViewModel {
    private Activity activity;
    private Runnable onSuccess = null;
    private Runnable onFailure = null;

    public MainViewModel(Activity activity) {
        this.activity = activity;
    }

    public void doLogin() {
        doLogin(null, null);
    }

    /**
     * Request code 0 ties the result to this call; calling again before a result arrives replaces
     * the stored callbacks.
     */
    public void doLogin(Runnable onSuccess, Runnable onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;

        Intent loginIntent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(loginIntent, 0);
    }

    /**
     * Handles only request code 0. Success runs onSuccess, cancel finishes the host activity
     * without calling onFailure, and failure shows an error dialog that is given onFailure. Both
     * callbacks are cleared after any result, so a later result does not reuse them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 0) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (onSuccess != null) {
                    onSuccess.run();
                }
                break;
            case LoginActivity.RESULT_CANCELLED:
                // login was cancelled
                activity.finish();
                break;
            case LoginActivity.RESULT_FAILED:
                // login failed
                Dialogs.showError(activity, activity.getString(R.string.login_failed_due_to_internet_or_server_down), onFailure);
                break;
            default:
                break;
        }

        onSuccess = null;
        onFailure = null;
    }

    public void onChangePasswordClicked(View view) {
        NavigateTo.changePasswordActivity(activity);
    }

    /**
     * Logs out and then runs onLogout only if the user confirms; onLogout may be null.
     */
    public void onLogoutClicked(View view, final Runnable onLogout) {
        Dialogs.showOkCancelDialog(activity,
                activity.getString(R.string.logout_title),
                activity.getString(R.string.logout_question),
                new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.getInstance(activity).logOut();
                        if (onLogout != null) {
                            onLogout.run();
                        }
                    }
                }
        );
    }
}
