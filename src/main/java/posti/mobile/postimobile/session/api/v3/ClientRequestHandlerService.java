/*
 * Handles forwarded requests in the action-only client format and acts on login alone. When the
 * single category is the login category, LoginActivity is started as a remote call in a new task.
 * Every other category is ignored without a response. Intents come from this package's
 * ClientRequestReceiver, which forwards exactly one category.
 */
package posti.mobile.postimobile.session.api.v3;

import android.app.IntentService;
import android.content.Intent;

import com.jalviza.pomo.client.apiv3.Constants;

import posti.mobile.postimobile.activities.LoginActivity;

/**
 * This IntentService handles v3 client requests and start activities when requested.
 */

public class ClientRequestHandlerService extends IntentService
{
    private static final String logTag = ClientRequestHandlerService.class.getSimpleName();

    public ClientRequestHandlerService()
    {
        super(logTag);
    }

    private void startLoginActivity()
    {
        final Intent activityIntent = new Intent(this, LoginActivity.class);
        activityIntent.putExtra(LoginActivity.EXTRA_REMOTE_CALL, true);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
    }

    @Override
    protected void onHandleIntent(Intent aIntent)
    {
        final String category = aIntent.getCategories().iterator().next();

        // The constant-first equals cannot throw even if the category is null.
        if (Constants.INTENT_CATEGORY_LOGIN.equals(category))
        {
            startLoginActivity();
        }
    }
}
