/*
 * Returns the ContactsViewModel scoped to the given owner, built through the app's view model
 * factory and exposed only as ContactsDataSource.
 */
package ca.lantarix.b2b.user.contacts;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import ca.lantarix.b2b.user.App;

public final class ContactsViewModelProvider {

    public static ContactsDataSource getViewModel(ViewModelStoreOwner owner) {
        return new ViewModelProvider(owner, App.getInstance().getViewModelFactory())
                .get(ContactsViewModel.class);
    }
}
