// Stand-in for the Places SDK's AutocompleteActivityMode (Places is a Google service that can't be
// reached here).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
