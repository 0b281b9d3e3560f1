/*
 * Immutable set of search options for the contact query. It keeps the given lists by reference, so
 * changing a list after construction changes the filter.
 */
package ca.lantarix.b2b.user.ui.common.contactselect;

import java.util.List;

/**
 * Which synced contacts a search returns (see ContactDao.observeContacts): the complete numbers
 * and the user ids to leave out (or, with exclude false, to keep only), and with clientsOnly only
 * contacts that are clients.
 */
public final class ContactFilter {
    public final List<String> completeNumbers;
    public final List<String> userIds;
    public final boolean exclude;
    public final boolean clientsOnly;

    public ContactFilter(List<String> completeNumbers, List<String> userIds,
                         boolean exclude, boolean clientsOnly) {
        this.completeNumbers = completeNumbers;
        this.userIds = userIds;
        this.exclude = exclude;
        this.clientsOnly = clientsOnly;
    }
}
