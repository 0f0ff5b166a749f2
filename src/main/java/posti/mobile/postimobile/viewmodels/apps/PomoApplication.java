/*
 * Base view model for launcher tiles. It holds display data (title, icon sources, role, folder,
 * package, url) and a click action that subclass constructors fill in. Callers either run
 * getClickAction directly or use getClickActionWrappedInRolePrompt, which first shows a
 * confirmation dialog and runs the same click action only on continue. isLaunchable returns false
 * here, so a subclass that should open has to override it.
 */
package posti.mobile.postimobile.viewmodels.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.jalviza.pomo.client.util.Logger;

import posti.mobile.postimobile.R;
import posti.mobile.postimobile.viewmodels.ApplicationList;

import utils.Dialogs;

/**
 * Pomo application view model.
 */
public abstract class PomoApplication {
    private boolean visibleWithoutLogin;
    public String title;
    public int titleId;
    private String pushId;
    public Uri iconUrl;
    public int iconId;
    public Drawable icon;
    public boolean isBitmapIcon;
    public String role;
    public String folderId;
    public String packageId;
    public String url;
    public boolean useAuthentication;

    /**
     * Package-private so that subclass constructors in this package can assign it; null until a
     * subclass or setClickAction sets it.
     */
    Runnable clickAction;

    PomoApplication(String folderId, String title, boolean visibleWithoutLogin) {
        this.folderId = folderId;
        this.title = title;
        this.visibleWithoutLogin = visibleWithoutLogin;
    }

    public Runnable getClickAction() {
        return clickAction;
    }

    public Runnable getClickActionWrappedInRolePrompt(final Context context, final String role, final String focus) {
        // Read once when the wrapper is built, not on each click, so a later change to the policy
        // prompt does not reach an already built wrapper. An empty or null prompt falls back to
        // the message_missing_role resource.
        final String promptMessage = ApplicationList.getPolicyPrompt(context);
        final String message = TextUtils.isEmpty(promptMessage) ? context.getString(R.string.message_missing_role) : promptMessage;
        final Runnable continueAction = new Runnable() {
            @Override
            public void run() {
                Logger.remote("Requested role: " + role, "POMO_LAUNCHER_ROLE_NOT_VERIFIED");
                // Reads the field when the user continues, so a click action replaced through
                // setClickAction after wrapping is the one that runs.
                clickAction.run();
            }
        };
        final String title = context.getString(R.string.title_missing_role);
        final String yesText = context.getString(R.string.label_continue);
        final String noText = context.getString(android.R.string.cancel);

        return new Runnable() {
            @Override
            public void run() {
                // Cancel runs Dialogs.runEmptyAction, so cancelling only closes the dialog and
                // nothing is launched.
                Dialogs.showOkCancelDialog(context, title, message, yesText, noText, continueAction);
            }
        };
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPushId() {
        return pushId;
    }

    public boolean isLaunchable(Context caller) {
        return false;
    }

    public boolean isVisibleWithoutLogin() {
        return visibleWithoutLogin;
    }

    public void setClickAction(Runnable clickAction) {
        this.clickAction = clickAction;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = Uri.parse(iconUrl);
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void usesAuthentication(boolean useAuthentication) {
        this.useAuthentication = useAuthentication;
    }
}
