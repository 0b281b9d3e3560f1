/*
 * Shows a full-screen dialog listing countries with their phone codes, lets the user narrow the
 * list by typing the start of a name, and passes the tapped country to an
 * OnCountrySelectedListener before dismissing. The picker owns one list, filled once in the
 * constructor from the caller's list or from the bundled JSON resource. The adapter keeps that
 * list as its source and shows a filtered list on top of it. Each query change goes through a
 * Handler-debounced FilterRunnable to the adapter's Filter, and show resets the search so every
 * opening starts from the full list.
 */
package ca.lantarix.b2b.user.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StyleRes;
import ca.lantarix.b2b.user.XmlResources;
import ca.lantarix.b2b.user.data.common.Country;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CountryCodePicker {

    private static final String TAG = CountryCodePicker.class.getSimpleName();

    /**
     * Filled once in the constructor and not changed afterwards. The adapter holds this same list
     * object as its unfiltered source.
     */
    private final List<Country> countries = new ArrayList<>();
    /**
     * Field initializers run in declaration order, so countries must stay above this line or the
     * adapter would receive null. The adapter must in turn come before filterRunnable.
     */
    private final CountryAdapter adapter = new CountryAdapter(countries, this);
    private final Dialog dialog;
    /**
     * Created with the constructing thread's Looper, so the debounced filter runs on that thread.
     */
    private final Handler handler = new Handler();
    private final SearchView searchView;
    /**
     * A single reusable runnable, so removeCallbacks can cancel a pending run before a newer query
     * is scheduled.
     */
    private final CountryCodePicker.FilterRunnable filterRunnable = new FilterRunnable(adapter);
    /**
     * Hidden while the search box is expanded and shown again when it closes or when the picker is
     * shown.
     */
    private TextView titleView;

    public CountryCodePicker(
            @NonNull Context context,
            @NonNull OnCountrySelectedListener callback,
            @Nullable List<Country> customCountries
    ) {
        // Use custom list of countries if one was provided,
        // otherwise load countries from the default list.
        if (customCountries != null && !customCountries.isEmpty()) {
            // The elements are copied into the picker's own list, so adding to or removing from
            // the caller's list later does not change the picker.
            countries.addAll(customCountries);
        } else {
            countries.addAll(loadCountries(context));
        }

        this.dialog = new Dialog(context, StyleRes.full_screen_dialog);
        this.dialog.setContentView(LayoutRes.dialog_country_code_picker);

        final RecyclerView recyclerView = dialog.findViewById(IdRes.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(
                        context,
                        DividerItemDecoration.VERTICAL
                )
        );

        // Every row click goes through this listener. It is set here, before the dialog can be
        // shown, so no row can be tapped without it.
        adapter.setListener(callback);

        titleView = dialog.findViewById(IdRes.tvTitle);

        searchView = dialog.findViewById(IdRes.searchView);
        // Returning false lets SearchView carry out its own close handling after the title is
        // restored.
        searchView.setOnCloseListener(() -> {
            titleView.setVisibility(View.VISIBLE);
            return false;
        });
        searchView.setOnSearchClickListener(v -> {
            // INVISIBLE rather than GONE keeps the title's space, so the surrounding layout does
            // not shift while searching.
            titleView.setVisibility(View.INVISIBLE);
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Debounce the search: cancel any pending filter run and
                // schedule a new one with the latest text.
                if (newText != null) {
                    // Example: typing "c" and then "ca" within 256 ms removes the first pending
                    // run, so only one filter pass runs, with "ca", 256 ms after the last
                    // keystroke.
                    handler.removeCallbacks(filterRunnable);
                    filterRunnable.setQuery(newText);
                    handler.postDelayed(filterRunnable, 256L);
                }

                // Returning false leaves the default SearchView handling of the text change in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        if (dialog.getWindow() != null) {
            // Makes the dialog window fill the screen. The transparent background below lets the
            // layout's own background show.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
        }

        // Refreshes the RecyclerView against the shared list, which is now filled.
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads a list of {@link Country} objects from the bundled country codes resource.
     *
     * @param context The context to extract the resources.
     * @return A list of countries.
     */
    @NonNull
    public static List<Country> loadCountries(@NonNull Context context) {
        // Reads the whole raw resource into a string in chunks of up to 1024 chars, decoded as
        // UTF-8, then parses it with Gson as a list of Country. An IOException while reading is
        // logged, not thrown, and parsing goes ahead with whatever text was collected.
        final StringWriter writer = new StringWriter();
        try (final InputStream is = context.getResources().openRawResource(XmlResources.countrycodes)) {
            final Reader reader = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8)
            );

            final char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (@NonNull final UnsupportedEncodingException x) {
            Logger.logException(TAG, x);
        } catch (@NonNull final IOException x) {
            Logger.logException(TAG, x);
        }

        final String json = StringUtils.nullToEmpty(writer.toString());
        return CollectionUtils.nonNullList(new Gson().fromJson(
                json,
                new TypeToken<List<Country>>() {
                }.getType()
        ));
    }

    /**
     * Dismisses the dialog used for displaying the country picker.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Find a {@link Country} in the current list of countries with the specified
     * phone code and name.
     *
     * @param searchPhoneCode The phone code of the country.
     * @param searchCountry   The name of the country to find.
     * @return The matching country or {@code null}.
     */
    @Nullable
    public Country findCountry(
            @Nullable String searchPhoneCode,
            @Nullable String searchCountry
    ) {
        // Iterate through the loaded list of countries.
        for (@NonNull final Country country : countries) {
            // Both the phone code and the name must match by StringUtils.equalsTrimmed, so two
            // countries sharing a code are told apart by name. The first match in list order wins.
            // The scan covers the full list, not the filtered one, so an active search does not
            // hide results.
            if (StringUtils.equalsTrimmed(country.getPhoneCode(), searchPhoneCode) &&
                    StringUtils.equalsTrimmed(country.getName(), searchCountry)) {
                return country;
            }
        }

        return null;
    }

    public void show() {
        // Runs 128 ms later on the search view's queue. Clearing the query fires onQueryTextChange
        // with an empty string, which schedules a filter pass that restores the full list. The
        // search box is then collapsed if it was expanded.
        searchView.postDelayed(() -> {
            searchView.setQuery("", true);
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }
        }, 128L);

        // The title is shown at once, without waiting for the delayed reset.
        titleView.setVisibility(View.VISIBLE);

        dialog.show();
    }

    @FunctionalInterface
    public interface OnCountrySelectedListener {

        /**
         * Triggered when a phone country is selected.
         *
         * @param country The country object associated with the country.
         */
        void onCountrySelected(@NonNull Country country);
    }

    private static class CountryViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        CountryViewHolder(@NonNull View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(IdRes.tvName);
        }
    }

    /**
     * Shows filteredCountries. That field starts as the same object as countries and is replaced
     * by each published filter result, while countries itself is not modified here.
     */
    private static class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder>
            implements Filterable {

        private final List<Country> countries;

        private final CountryCodePicker picker;

        private OnCountrySelectedListener listener;

        private List<Country> filteredCountries;

        public CountryAdapter(@NonNull List<Country> countries, @NonNull CountryCodePicker picker) {
            this.countries = countries;
            this.filteredCountries = countries;
            this.picker = picker;
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            @NonNull final Country country = filteredCountries.get(position);
            // Each row reads as the name as returned by capitalizeWords, followed by the phone
            // code in parentheses. For example, a code of "+1" ends the label with " (+1)".
            @NonNull final String name = StringUtils.capitalizeWords(country.getName(), true, (char[]) null)
                    .concat(" (").concat(country.getPhoneCode()).concat(")");
            holder.nameView.setText(name);
            // A new click listener is attached at every bind, so a recycled row reports the
            // country it currently shows.
            holder.itemView.setOnClickListener(
                    v -> {
                        // Notify the callback with the country.
                        if (listener != null) {
                            // The callback runs before dismiss, while the dialog is still showing.
                            listener.onCountrySelected(country);
                        }

                        // Dismiss the picker dialog.
                        picker.dismiss();
                    }
            );
        }

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.holder_country, parent, false)
            );
        }

        public void setListener(@NonNull OnCountrySelectedListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // A new Filter is built on every call, so each debounced run uses its own instance.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(@NonNull CharSequence constraint) {
                    // Runs on the filter's worker thread, so the shown list is only replaced in
                    // publishResults, on the main thread.
                    final List<Country> matches;
                    // If there is no filtering text, use the original list of countries.
                    if (constraint.length() < 1) {
                        // An empty query hands back the source list itself, so publishResults
                        // makes filteredCountries the same object as countries again.
                        matches = countries;
                    } else {
                        // Otherwise, filter the original list using the provided
                        // text from the search bar.
                        final ArrayList<Country> filtered = new ArrayList<>();
                        // Matching is a lowercase prefix test against the trimmed name. For
                        // example, the query " Ca" becomes "ca", which keeps "Canada" but not
                        // "Jamaica", whose name only ends with those letters.
                        final String query = constraint.toString().toLowerCase().trim();
                        for (final Country country : countries) {
                            // Check whether the current country matches the query.
                            if (country.getName().toLowerCase().trim().startsWith(query)) {
                                filtered.add(country);
                            }
                        }

                        matches = filtered;
                    }

                    final FilterResults results = new FilterResults();
                    results.values = matches;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, @NonNull FilterResults results) {
                    // The cast holds because both branches store an ArrayList: either the new
                    // filtered list or countries, which was created as an ArrayList.
                    filteredCountries = (ArrayList<Country>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            // Counts the shown list, so the row count follows the last published filter result.
            return filteredCountries.size();
        }
    }

    /**
     * Implementation of a runnable used for filtering the country list when a
     * search event has been provided.
     */
    private class FilterRunnable implements Runnable {

        private final CountryCodePicker.CountryAdapter adapter;
        /**
         * Overwritten on each text change, and run reads whatever query is current when the delay
         * ends.
         */
        private CharSequence query;

        FilterRunnable(@NonNull CountryCodePicker.CountryAdapter adapter) {
            this.adapter = adapter;
        }

        private void setQuery(@NonNull CharSequence query) {
            this.query = query;
        }

        @Override
        public void run() {
            adapter.getFilter().filter(query);
        }
    }
}
