// Stand-in for the Freshchat support chat SDK (not served, needs the Freshchat cloud): keeps the
// user and its properties in memory; there is no chat screen.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class Freshchat {
    private static final Freshchat INSTANCE = new Freshchat();
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();

    public static Freshchat getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized void setUser(FreshchatUser user) {
        this.user = user;
    }

    public synchronized void setUserProperties(Map<String, String> properties) {
        userProperties.putAll(properties);
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    // The push token would register this device with the Freshchat cloud.
    public void setPushRegistrationToken(String token) {
    }

    // No Freshchat server sends pushes here, so no message is one of its own.
    public static boolean isFreshchatNotification(RemoteMessage remoteMessage) {
        return false;
    }

    public static void resetUser(Context context) {
        synchronized (INSTANCE) {
            INSTANCE.user = new FreshchatUser();
            INSTANCE.userProperties.clear();
        }
    }

    // The support chat lives in the Freshchat cloud; here it does nothing.
    public static void showConversations(Context context) {
    }
}
