// Stand-in for Firebase Cloud Messaging: topic subscriptions always succeed (no messages are sent).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<Void> subscribeToTopic(String topic) { return Tasks.forResult(null); }

    public Task<Void> unsubscribeFromTopic(String topic) { return Tasks.forResult(null); }
}
