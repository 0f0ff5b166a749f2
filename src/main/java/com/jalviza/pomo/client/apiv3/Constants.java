/*
 * Shared string constants for the session API: the permission required on API broadcasts, the
 * column names read from the session provider cursor, the login and logout actions, and the login
 * request category.
 */
package com.jalviza.pomo.client.apiv3;

public class Constants {

    /* Permission required for using the API */
    public static final String API_PERMISSION_NAME =
            "com.jalviza.pomo.permission.API";

    /* Session data column names */
    public static final String COLUMN_SESSION_ID = "sessionId";
    /**
     * Read by GlobalSessionLauncher, together with the id token column, from the first cursor row.
     */
    public static final String COLUMN_ACCESS_TOKEN = "accessToken";
    public static final String COLUMN_ID_TOKEN = "idToken";

    /* Broadcast action for a user login */
    public static final String BROADCAST_ACTION_LOGIN =
            "com.jalviza.pomo.api.v3.action.USER_LOGGED_IN";
    // intent category for login requests
    public static final String INTENT_CATEGORY_LOGIN =
            "com.jalviza.pomo.api.v3.category.LOGIN";

    /* Broadcast action for a user logout */
    public static final String BROADCAST_ACTION_LOGOUT =
            "com.jalviza.pomo.api.v3.action.USER_LOGGED_OUT";
}
