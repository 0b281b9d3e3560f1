/*
 * One contact row: it shows the name and number and ties its checkbox to the selection map it is
 * given on bind, writing picks straight into that map.
 */
package ca.lantarix.b2b.user.ui.common.contactselect;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.IdRes;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

class ContactViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatCheckBox checkBox;

    private final TextView nameView;

    private final TextView numberView;

    ContactViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(IdRes.cbSelectContact);
        CircleImageView avatarView = itemView.findViewById(IdRes.ivMemberAvatar);
        nameView = itemView.findViewById(IdRes.tvMemberName);
        numberView = itemView.findViewById(IdRes.tvMobileNumber);
    }

    void bind(Contact contact, Map<Long, Contact> selectedContacts) {
        nameView.setText(contact.getFullName());
        numberView.setText(contact.getCompleteNumber());
        // Checked state comes from the map, not from the view, so a recycled row shows the right
        // state for its new contact.
        checkBox.setChecked(selectedContacts.containsKey(contact.id));
        // A CompoundButton has already toggled when its click listener runs, so isChecked gives
        // the new state.
        checkBox.setOnClickListener(checkView -> {
            if (checkBox.isChecked()) {
                selectedContacts.put(contact.id, contact);
            } else {
                selectedContacts.remove(contact.id);
            }
        });
    }

    void unbind() {
        nameView.setText("");
        numberView.setText("");
        checkBox.setChecked(false);
        // Dropping the listener keeps a recycled empty row from editing the map for the contact it
        // showed before.
        checkBox.setOnClickListener(null);
    }
}
