/*
 * Each call builds a fresh HttpClient that carries the bearer token, posts a JSON body and hands
 * the asynchronous answer to a LoggingCallback. Register overrides that callback to parse the
 * answer into Notification objects and pass them to the caller's handler. Deregister and dismiss
 * only log transport failures and non-success codes.
 */
package posti.mobile.postimobile.components.notifications.network;

import com.jalviza.pomo.client.util.HttpClient;
import com.jalviza.pomo.client.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.components.notifications.dialog.Notification;

/**
 * Posts JSON to the notification endpoints under BuildConfig.BACKEND_URL with the user's access
 * token as bearer. Failures are only logged.
 */
public class NotificationBackendApiImpl implements NotificationBackendApi {

    /**
     * Fixed when the class loads, from the backend base URL of the build.
     */
    private static final String REGISTER_URL = BuildConfig.BACKEND_URL + "/notifications/register";
    private static final String DEREGISTER_URL = BuildConfig.BACKEND_URL + "/notifications/deregister";
    private static final String DISMISS_URL = BuildConfig.BACKEND_URL + "/notifications/dismiss";

    @Override
    public void registerDevice(String userId, String deviceId, String accessToken, final NotificationsHandler asyncHandler) {
        client(accessToken).postJson(REGISTER_URL, deviceBody(userId, deviceId), new LoggingCallback(REGISTER_URL) {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body once, before the success check; OkHttp closes the body
                // after string(), so either branch below leaves the response released.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    // Delegates to LoggingCallback so the status code is logged the same way as
                    // for the other calls; the handler is not called.
                    super.onResponse(call, response);
                    return;
                }
                try {
                    asyncHandler.onNotifications(parseNotifications(body));
                } catch (JSONException e) {
                    // A malformed body, or an item missing a required key, ends here, and the
                    // handler is not called, so nothing from that answer is stored.
                    Logger.e("Unreadable answer from " + REGISTER_URL, e);
                }
            }
        });
    }

    @Override
    public void deregisterDevice(String userId, String deviceId, String accessToken) {
        client(accessToken).postJson(DEREGISTER_URL, deviceBody(userId, deviceId), new LoggingCallback(DEREGISTER_URL));
    }

    @Override
    public void dismissNotifications(Set<Long> notificationIds, String accessToken) {
        // Sends {"ids":[...]} built from the set; an empty set still sends an empty array.
        String body = new JSONObject(Collections.singletonMap("ids", new JSONArray(notificationIds))).toString();
        client(accessToken).postJson(DISMISS_URL, body, new LoggingCallback(DISMISS_URL));
    }

    private static HttpClient client(String accessToken) {
        // A new client per call, so each request carries only the token passed with it.
        HttpClient httpClient = new HttpClient();
        httpClient.setBearerAuthorization(accessToken);
        return httpClient;
    }

    private static String deviceBody(String userId, String deviceId) {
        Map<String, String> body = new HashMap<>();
        body.put("userId", userId);
        body.put("deviceId", deviceId);
        return new JSONObject(body).toString();
    }

    /**
     * Reads [{"id","pushId","title","message","time"}, ...].
     */
    private static List<Notification> parseNotifications(String json) throws JSONException {
        // The answer must be a JSON array at the top level; an empty array yields an empty list,
        // and the handler still runs with it.
        JSONArray array = new JSONArray(json);
        List<Notification> notifications = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // id, pushId and time are required, since getLong and getString throw JSONException
            // when a key is missing; a missing title or message becomes an empty string through
            // optString.
            notifications.add(new Notification(
                    item.getLong("id"),
                    item.getString("pushId"),
                    item.optString("title"),
                    item.optString("message"),
                    item.getLong("time")));
        }
        return notifications;
    }

    /**
     * Default callback for every call: logs transport failures and non-success codes, then closes
     * the response so its connection is released.
     */
    private static class LoggingCallback implements Callback {
        private final String url;

        LoggingCallback(String url) {
            this.url = url;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Logger.e("Call to " + url + " failed", e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (!response.isSuccessful()) {
                Logger.e("Call to " + url + " answered " + response.code());
            }
            // Closing is needed on every path because this callback never reads the body.
            response.close();
        }
    }
}
