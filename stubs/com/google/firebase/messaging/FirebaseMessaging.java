// Stand-in for the Firebase Cloud Messaging client, which can't be had here: the token is made
// once per install and kept in the app's preferences; topic calls succeed and are remembered.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE);
    }

    public synchronized Task<String> getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    /** The topics this install is subscribed to. */
    public synchronized Set<String> getTopics() {
        return new HashSet<>(prefs().getStringSet("topics", new HashSet<>()));
    }

    public Task<Void> subscribeToTopic(String topic) {
        return setTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return setTopic(topic, false);
    }

    private synchronized Task<Void> setTopic(String topic, boolean subscribed) {
        Set<String> topics = getTopics();
        if (subscribed) topics.add(topic); else topics.remove(topic);
        prefs().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }
}
