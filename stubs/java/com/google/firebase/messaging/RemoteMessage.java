/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage, because firebase-messaging is not
 * served. Only the message's data, as FirebaseMessagingService (the stand-in) builds it from a
 * delivered intent's extras.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
