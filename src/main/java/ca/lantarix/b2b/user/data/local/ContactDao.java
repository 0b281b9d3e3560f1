/*
 * ContactDao declares the queries over stored contacts, which are scoped by user id: reading
 * contacts by sync status, observing filtered lists and counts, counting, inserting and deleting.
 * DB.getContactDao returns the implementation.
 */
package ca.lantarix.b2b.user.data.local;

import androidx.lifecycle.LiveData;

import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.ui.Job;

import io.reactivex.Observable;

import java.util.List;

public abstract class ContactDao {

    /**
     * syncStatus is compared against the syncedWithServer column, which holds an int such as 0 for
     * a contact built with the defaults.
     */
    public abstract Observable<List<Contact>> getContacts(String userId, int syncStatus);


    public abstract LiveData<List<Contact>> observeContacts(String userId, String query,
                                                            List<String> numbers, List<String> clientIds,
                                                            boolean excludeListed, boolean clientsOnly);

    /** The full name of the contact with this client id, else defaultName. */
    public abstract String getUserIdByNumberAndCode(String userId, String defaultName);

    /** The full name of the contact with this client id, or null. */
    public abstract String getUserIdByNumber(String userId);

    public abstract long[] insertContacts(List<Contact> contacts);

    public abstract long insertContact(Contact contact);

    public abstract int countContacts(String userId);

    public abstract int countUnsyncedContacts(String userId);

    public abstract LiveData<Integer> observeCount(String userId);

    /**
     * keptNumbers names the numbers that are spared; the int result is the count the
     * implementation reports.
     */
    public abstract int deleteContacts(String userId, List<String> keptNumbers);

    /**
     * As written, this runs the job directly on the calling thread and opens no transaction of its
     * own.
     */
    public void runInTransaction(Job job) {
        job.execute();
    }

}
