/*
 * Holds a contact list with a count that is stored as given, not taken from the list's size.
 */
package ca.lantarix.b2b.user.model;

import ca.lantarix.b2b.user.data.common.Contact;

import java.util.List;

public class ContactList {
    public final int count;
    public final List<Contact> contacts;

    public ContactList(int count, List<Contact> contacts) {
        this.count = count;
        this.contacts = contacts;
    }
}
