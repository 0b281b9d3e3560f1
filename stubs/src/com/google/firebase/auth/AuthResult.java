// Stand-in for Firebase Auth's AuthResult (Firebase Auth is a sign-in service that can't be reached
// here): what a successful stand-in sign-in task gives.
package com.google.firebase.auth;

/**
 * Empty in this stub; Firebase's AuthResult has getUser().
 */
public interface AuthResult {
}
