// Stand-in for the Places SDK's autocomplete screen (Places is a Google service that can't be
// reached here): it has no place search, so it finishes at once with RESULT_CANCELED, unless a
// test's own call to setNextPlace(place) chose the place the user picks; then it finishes with
// RESULT_OK carrying that place, with only the requested fields.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public class AutocompleteActivity extends Activity {
    private static volatile Place nextPlace;

    /** Test hook: the place the next autocomplete screen returns (only that one). */
    public static void setNextPlace(Place place) {
        nextPlace = place;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Place picked = nextPlace;
        nextPlace = null;
        // Only RESULT_CANCELED or RESULT_OK come back; the SDK's screen can also finish with
        // AutocompleteActivity.RESULT_ERROR.
        if (picked == null) {
            setResult(RESULT_CANCELED);
        } else {
            List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
            Place.Builder result = Place.builder();
            if (fields.contains(Place.Field.ID.name())) result.setId(picked.getId());
            if (fields.contains(Place.Field.LAT_LNG.name())) result.setLatLng(picked.getLatLng());
            if (fields.contains(Place.Field.ADDRESS.name())) result.setAddress(picked.getAddress());
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, result.build()));
        }
        finish();
    }
}
