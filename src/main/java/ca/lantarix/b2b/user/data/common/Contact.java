/*
 * Contact records pair a phone number, inherited from PhoneNumber, with an id, a full name, the
 * logged-in user they belong to, a user id and a sync flag. These records are the rows of the
 * Contact table, and Gson maps the full name from the JSON key "fname". The class also supplies
 * the DiffUtil callback that lets a RecyclerView adapter tell whether the same contact's contents
 * have changed.
 */
package ca.lantarix.b2b.user.data.common;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class Contact extends PhoneNumber implements Serializable {

    public String loggedInUserId = "";
    public int syncedWithServer = 0;
    public String userId = "";

    public long id;

    @SerializedName("fname")
    @Expose
    private String fullName = "";

    public Contact() {
    }

    /**
     * The phone fields are copied straight from the fields, not through the getters, so nulls are
     * kept; a null completeNumber is filled in later by getCompleteNumber.
     */
    public Contact(long id, String fullName, PhoneNumber phoneNumber, String loggedInUserId) {
        this.id = id;
        this.fullName = fullName;
        this.dialCode = phoneNumber.dialCode;
        this.number = phoneNumber.number;
        this.completeNumber = phoneNumber.completeNumber;
        this.loggedInUserId = loggedInUserId;
    }

    /**
     * Items are matched by id alone and their contents are compared with equals, so an edited
     * contact with the same id is redrawn rather than swapped for a new item.
     */
    public static DiffUtil.ItemCallback<Contact> createDiffCallback() {
        return new DiffUtil.ItemCallback<Contact>() {
            @Override
            public boolean areItemsTheSame(Contact oldItem, Contact newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(Contact oldItem, Contact newItem) {
                return oldItem.equals(newItem);
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        if (!super.equals(o)) return false;
        Contact contact = (Contact) o;
        // hashCode is inherited and hashes only the phone fields, which stays consistent because
        // equal contacts always share those fields.
        return id == contact.id &&
                loggedInUserId.equals(contact.loggedInUserId) &&
                syncedWithServer == contact.syncedWithServer &&
                userId.equals(contact.userId) &&
                getFullName().equals(contact.getFullName());
    }

    public String getFullName() {
        if (fullName == null) {
            fullName = "";
        }
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The order matters. Each getter first turns a null into "", so trim never sees null.
     * completeNumber comes last, so if it is blank it is rebuilt from the dial code and number
     * after they have been trimmed.
     */
    public void trimFields() {
        setFullName(getFullName().trim());
        setDialCode(getDialCode().trim());
        setNumber(getNumber().trim());
        setCompleteNumber(getCompleteNumber().trim());
    }
}
