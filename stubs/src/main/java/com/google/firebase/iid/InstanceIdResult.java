// Stand-in for Firebase instance id's result (the real service needs the project's Firebase
// credentials, which the app does not have): only the token the app reads.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
