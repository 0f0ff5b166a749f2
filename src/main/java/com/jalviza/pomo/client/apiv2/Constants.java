/*
 * Holds the string identifiers for the broadcast exchange with the launcher app. They cover the
 * request and response actions, the categories that select login, logout or session handling, and
 * the extra key that carries a session payload.
 */
package com.jalviza.pomo.client.apiv2;

public class Constants {

    public static final String API_PERMISSION_NAME =
            "com.jalviza.pomo.permission.API";
    public static final String INTENT_ACTION_REQUEST =
            "com.jalviza.pomo.action.POMO_REQUEST";
    public static final String INTENT_ACTION_RESPONSE =
            "com.jalviza.pomo.action.POMO_RESPONSE";
    public static final String INTENT_CATEGORY_LOGIN =
            "com.jalviza.pomo.category.LOGIN";
    public static final String INTENT_CATEGORY_LOGOUT =
            "com.jalviza.pomo.category.LOGOUT";
    public static final String INTENT_CATEGORY_SESSION =
            "com.jalviza.pomo.category.SESSION";
    public static final String INTENT_EXTRA_PAYLOAD =
            "com.jalviza.pomo.extra.PAYLOAD";
}
