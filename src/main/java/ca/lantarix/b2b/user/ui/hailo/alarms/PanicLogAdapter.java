/*
 * Backs the incident rows with a list owned by this adapter, so a device's panic log can be loaded
 * page by page: each page is appended at the end, and clearItems empties the list before a fresh
 * load.
 */
package ca.lantarix.b2b.user.ui.hailo.alarms;

import ca.lantarix.b2b.user.history.incidents.IncidentAdapter;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's panic log in the incident rows, over a list of its own that the pages are added to.
 */
public class PanicLogAdapter extends IncidentAdapter {

    public PanicLogAdapter(IncidentActionListener listener) {
        super(new ArrayList<>(), listener);
    }

    /**
     * Appends one page; a null or empty page adds nothing.
     */
    public void addItems(List<PanicHistoryItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The old size is where the new rows begin; e.g. 20 rows plus a page of 10 notifies
        // positions 20 to 29, so only those rows are bound and the rows already shown keep their
        // place.
        int start = incidents.size();
        incidents.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clearItems() {
        incidents.clear();
        // Clearing changes every position, so the whole set is redrawn rather than a range.
        notifyDataSetChanged();
    }
}
