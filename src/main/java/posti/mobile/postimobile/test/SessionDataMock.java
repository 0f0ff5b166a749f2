/*
 * Supplies a constant access token and user id, so every caller sees the same session.
 */
package posti.mobile.postimobile.test;

import posti.mobile.postimobile.components.notifications.util.SessionData;

public class SessionDataMock implements SessionData {

    @Override
    public String getAccessToken() {
        return "testaccesstoken";
    }

    @Override
    public String getUserId() {
        return "testuser";
    }
}
