/*
 * Models a tile handled inside this app. Its click action starts WebLinkActivity with the
 * authentication flag, a "FIRST" spinner mode, and whatever OptionalIntentExtras puts on the
 * intent. The tile reports itself launchable whatever the context.
 */
package posti.mobile.postimobile.viewmodels.apps;

import android.content.Context;
import android.content.Intent;

import posti.mobile.postimobile.activities.pomowebview.WebLinkActivity;
import posti.mobile.postimobile.viewmodels.OptionalIntentExtras;

/**
 * Pomo application view model.
 */
public class WebLink extends PomoApplication {

    public WebLink(final Context context, final String packageId, final String folderId, final String title, boolean visibleWithoutLogin, final String url, final boolean useAuthentication, final OptionalIntentExtras extras) {
        super(folderId, title, visibleWithoutLogin);

        this.packageId = packageId;
        this.clickAction =
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, WebLinkActivity.class);
                        intent.putExtra("use-authentication", useAuthentication);
                        intent.putExtra("spinner-mode", "FIRST");
                        // extras is used without a null check, so callers have to pass a non-null
                        // OptionalIntentExtras.
                        extras.setToIntent(intent);
                        context.startActivity(intent);
                    }
                };
    }

    @Override
    public boolean isLaunchable(Context context) {
        return true;
    }
}
