/*
 * A click validates the fields on the UI thread, then a background thread posts the password grant
 * and parses the JSON reply. A success goes through onTokensReceived; a rejected grant returns to
 * the UI thread to clear the password; every other outcome ends in
 * finishWithResult(RESULT_FAILED). onTokensReceived stores the tokens before reading them back as
 * a Session, so tokens that do not make a session are cleared again. Only then are the device
 * token registered and the broadcasts sent, still on the background thread, before the activity
 * finishes.
 */
package posti.mobile.postimobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalviza.pomo.client.api.Constants;
import com.jalviza.pomo.client.apiv3.Session;
import com.jalviza.pomo.client.util.HttpClient;
import com.jalviza.pomo.client.util.Logger;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import posti.mobile.postimobile.App;
import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.components.notifications.service.NotificationMessagingService;
import posti.mobile.postimobile.session.SessionStore;
import posti.mobile.postimobile.session.api.APIUtil;

/**
 * Username and password form that signs in with the sign-in service (OAuth2 password grant) and
 * stores the tokens in SessionStore. Results for the caller: RESULT_OK when signed in,
 * RESULT_CANCELLED (100) when the user backs out, RESULT_FAILED (101) when the service cannot be
 * reached or gives no usable answer. Wrong credentials or an empty field keep the form open with
 * a message. Started with EXTRA_REMOTE_CALL (by the session API services) it also answers the v1
 * client with a login response broadcast.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Boolean extra read as false when absent, in which case no v1 response is sent.
     */
    public static final String EXTRA_REMOTE_CALL = "remote_call";
    /**
     * Both codes are above RESULT_FIRST_USER (1), so they cannot be confused with RESULT_OK (-1)
     * or RESULT_CANCELED (0).
     */
    public static final int RESULT_CANCELLED = 100;
    public static final int RESULT_FAILED = 101;

    /**
     * Fixed when the class loads; the path is appended to BACKEND_URL exactly as written.
     */
    private static final String TOKEN_URL = BuildConfig.BACKEND_URL + "/oauth2/token";

    private EditText usernameField;
    private EditText passwordField;
    private TextView messageView;
    private Button loginButton;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameField = findViewById(R.id.login_username);
        passwordField = findViewById(R.id.login_password);
        messageView = findViewById(R.id.login_message);
        loginButton = findViewById(R.id.login_button);
        progressView = findViewById(R.id.login_progress);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClicked();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity; without it the caller would see
        // RESULT_CANCELED (0), not 100.
        setResult(RESULT_CANCELLED);
        super.onBackPressed();
    }

    private void onLoginClicked() {
        // Only the user name is trimmed; the password is sent as typed, so a password made only of
        // spaces passes the empty check.
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString();

        if (username.isEmpty() || password.isEmpty()) {
            showMessage(R.string.login_error_empty_fields);
            return;
        }

        // Hides any earlier message and disables the button until the request ends, so a second
        // click cannot start a parallel sign-in.
        messageView.setVisibility(View.GONE);
        setBusy(true);

        // HttpClient.post is blocking, so the request runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                signIn(username, password);
            }
        }).start();
    }

    private void signIn(String username, String password) {
        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps grant_type, username and password in this order whenever the map is
        // iterated.
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);

        // try-with-resources closes the response, and its body with it, on every path, including
        // the early returns.
        try (Response response = new HttpClient().post(TOKEN_URL, params)) {
            // The body is parsed before the status is checked, so a reply that is not JSON throws
            // JSONException and ends in RESULT_FAILED, whatever the status.
            JSONObject json = new JSONObject(response.body().string());

            if (response.isSuccessful()) {
                // access_token is required, and a missing one throws JSONException, ending in
                // RESULT_FAILED; id_token is optional and passed as null when absent.
                onTokensReceived(json.getString("access_token"), json.optString("id_token", null));
                return;
            }

            // Only a 400 whose error is invalid_grant counts as wrong credentials; any other
            // failing status falls through to the warning and RESULT_FAILED.
            if (response.code() == 400 && "invalid_grant".equals(json.optString("error"))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be touched on the UI thread; this is the only failure
                        // path that re-enables the form and keeps the activity open.
                        setBusy(false);
                        passwordField.setText("");
                        showMessage(R.string.login_error_wrong_credentials);
                    }
                });
                return;
            }

            Logger.w("Sign-in failed with HTTP " + response.code());
        } catch (IOException | JSONException e) {
            Logger.w("Sign-in failed: " + e);
        }

        // Reached after any failing status other than invalid_grant, or after an IO or JSON error.
        finishWithResult(RESULT_FAILED);
    }

    private void onTokensReceived(String accessToken, String idToken) {
        SessionStore.saveSession(this, accessToken, idToken);

        Session session = SessionStore.getSafeSession(this);
        if (session == null) {
            // The tokens could not be read (malformed or already expired).
            Logger.w("Sign-in gave tokens that do not make a session");
            // Clearing keeps unusable tokens out of storage, so later readers find no session at
            // all.
            SessionStore.clearSession(this);
            finishWithResult(RESULT_FAILED);
            return;
        }

        // A device token that arrived before this sign-in is registered for the new user now.
        String deviceToken = NotificationMessagingService.getDeviceToken(this);
        // Null when no device token has arrived yet, and then nothing is registered here.
        if (deviceToken != null) {
            ((App) getApplication()).getComponent().notificationRepository().registerDevice(deviceToken);
        }

        // Both broadcasts go out before the optional v1 response and before the activity finishes.
        APIUtil.sendAPIv3LoginBroadcast(this);
        APIUtil.sendAPIv2SessionBroadcast(this, session);

        if (getIntent().getBooleanExtra(EXTRA_REMOTE_CALL, false)) {
            // The v1 answer carries the encoded access token of the session just read back.
            sendV1LoginResponse(session.getEncodedAccessToken());
        }

        finishWithResult(RESULT_OK);
    }

    /**
     * The answer that the v1 client's ResponseReceiver reads for a login request.
     */
    private void sendV1LoginResponse(String accessToken) {
        Intent intent = new Intent();
        // The action, default category and three extras make up what the v1 receiver reads. Only
        // receivers holding com.jalviza.pomo.permission.API get the broadcast.
        intent.setAction(Constants.POMO_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Constants.PARAMETER_IN, Constants.MESSAGE_LOGIN);
        intent.putExtra(Constants.PARAMETER_OUT, accessToken);
        intent.putExtra(Constants.PARAMETER_STATUS, Constants.STATUS_OK);
        sendBroadcast(intent, "com.jalviza.pomo.permission.API");
    }

    private void finishWithResult(final int resultCode) {
        // Posted to the UI thread because signIn and onTokensReceived call this from the
        // background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before finish so the caller receives this code rather than RESULT_CANCELED.
                setResult(resultCode);
                finish();
            }
        });
    }

    /**
     * Touches views, so callers must be on the UI thread.
     */
    private void showMessage(int messageId) {
        messageView.setText(messageId);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Touches views, so callers must be on the UI thread; busy and idle are exact opposites for
     * the button and the progress view.
     */
    private void setBusy(boolean busy) {
        loginButton.setEnabled(!busy);
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
