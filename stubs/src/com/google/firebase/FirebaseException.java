// Stand-in for Firebase's base exception (Firebase is a Google sign-in/push service that can't be
// reached here): the error the stand-in auth reports.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        // Firebase's FirebaseException rejects an empty message; this stub accepts any message,
        // including an empty one.
        super(message);
    }
}
