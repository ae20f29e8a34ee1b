// Stand-in for Firebase instance id (the real service needs the project's Firebase credentials,
// which the app does not have, and none are made up). getInstanceId() returns a real, already
// completed play-services Task whose token is a random UUID made once per process; its success
// listeners run on the main thread (under Robolectric once the main looper idles).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        InstanceIdResult result = () -> TOKEN;
        return Tasks.forResult(result);
    }
}
