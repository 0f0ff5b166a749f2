/*
 * Starts ChangePasswordWebActivity or LoginActivity from the given activity with a plain intent
 * that carries no extras or flags.
 */
package utils;

import android.app.Activity;
import android.content.Intent;

import posti.mobile.postimobile.activities.ChangePasswordWebActivity;
import posti.mobile.postimobile.activities.LoginActivity;

public class NavigateTo {

    public static void changePasswordActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePasswordWebActivity.class));
    }

    public static void loginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
