// Stand-in for firebase-iid's InstanceIdResult (com.google.firebase:firebase-iid, not served here):
// the outcome of FirebaseInstanceId.getInstanceId(): the instance's token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
