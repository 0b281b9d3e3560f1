/*
 * Shows contacts as checkable rows and keeps the user's picks in a map keyed by contact id. The
 * adapter hands that map to each ContactViewHolder, which adds or removes entries when its
 * checkbox is clicked. The adapter itself only reads the map back, through isSelectionEmpty and
 * getSelectedContacts.
 */
package ca.lantarix.b2b.user.ui.common.contactselect;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    /**
     * Shared with every bound row and never cleared here, so picks survive submitList calls, even
     * for contacts the new list no longer contains.
     */
    private final Map<Long, Contact> selectedContacts;

    private final List<Contact> contacts;

    private void bindContact(ContactViewHolder holder, Contact contact, int position) {
        holder.bind(contact, selectedContacts);
    }

    private void unbindContact(ContactViewHolder holder, int position) {
        holder.unbind();
    }

    ContactAdapter() {
        contacts = new ArrayList<>();
        selectedContacts = new HashMap<>();
    }

    boolean isSelectionEmpty() {
        return selectedContacts.isEmpty();
    }

    List<Contact> getSelectedContacts() {
        // Returns a fresh list, so callers cannot alter the selection through it; HashMap gives
        // the values no fixed order.
        return new ArrayList<>(selectedContacts.values());
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        Contact item = contacts.get(position);
        // A null entry gets an emptied row rather than keeping a recycled row's old contact.
        if (item != null) {
            bindContact(holder, item, position);
        } else {
            unbindContact(holder, position);
        }
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ContactViewHolder(inflater.inflate(LayoutRes.holder_select_contact, parent, false));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    void submitList(List<Contact> contacts) {
        this.contacts.clear();
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }
}
