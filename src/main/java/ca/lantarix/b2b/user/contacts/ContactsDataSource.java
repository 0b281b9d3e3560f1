/*
 * Contract for contact data: a live count, a sync trigger, a filtered search that returns a query
 * setter paired with live results, and a live sync status.
 */
package ca.lantarix.b2b.user.contacts;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.log.viewmodel.ApiResult;
import ca.lantarix.b2b.user.ui.common.contactselect.ContactFilter;

import java.util.List;

public interface ContactsDataSource {
    LiveData<ApiResult<Integer>> getContactCount();

    void startSync();

    Pair<ResultListener<String>, LiveData<List<Contact>>> searchContacts(ContactFilter filter);

    LiveData<ApiResult<Object>> getSyncResult();
}
