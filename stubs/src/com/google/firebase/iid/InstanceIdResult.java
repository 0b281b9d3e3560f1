// Stand-in for Firebase Instance ID's InstanceIdResult (the push token can't come from Google here):
// the locally made token.
package com.google.firebase.iid;

/**
 * This stub has no getId(), which Firebase's InstanceIdResult also has.
 */
public interface InstanceIdResult {
    String getToken();
}
