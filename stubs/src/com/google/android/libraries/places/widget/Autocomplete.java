// Stand-in for the Places SDK's Autocomplete (Places is a Google service that can't be reached
// here): the IntentBuilder opens the stand-in AutocompleteActivity asking for the given fields, and
// getPlaceFromIntent reads the place its result carries.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_FIELDS = "places/fields";
    static final String EXTRA_MODE = "places/mode";
    static final String EXTRA_PLACE = "places/place";

    private Autocomplete() {
    }

    /** The place a RESULT_OK from AutocompleteActivity carries. */
    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        /**
         * The mode is put in the intent, but AutocompleteActivity never reads it, while the SDK
         * shows its search full screen or as an overlay according to it.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) names.add(field.name());
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, names);
        }
    }
}
