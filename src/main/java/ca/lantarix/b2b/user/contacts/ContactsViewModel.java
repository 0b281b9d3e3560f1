/*
 * Implements ContactsDataSource on the local database's contact DAO, scoped to the user id from
 * preferences. Sync status is kept as ApiResult values and written with setValue on the main
 * thread or postValue elsewhere. A sync task created with this model as its callback is started by
 * startSync. The model registers on the default EventBus and, in onCleared, unregisters and
 * cancels that task. All searches share one query LiveData.
 */
package ca.lantarix.b2b.user.contacts;

import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.contacts.sync.ContactSyncFactory;
import ca.lantarix.b2b.user.contacts.sync.SyncState;
import ca.lantarix.b2b.user.contacts.sync.SyncTask;
import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.data.local.DB;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.ui.Provider;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.log.viewmodel.ApiResult;
import ca.lantarix.b2b.user.ui.common.contactselect.ContactFilter;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.ConnectException;
import java.util.List;

/**
 * Sync state lives in resultData. Both this model's own syncer callbacks and SyncState events from
 * ContactSyncService feed it.
 */
public class ContactsViewModel extends AndroidViewModel implements ContactsDataSource, SyncTask.SyncCallback {
    private final DB database;
    private final MutableLiveData<ApiResult<Object>> resultData = new MutableLiveData<>();
    /**
     * Shared by every pair that searchContacts returns, so any setter changes all results. It
     * starts as an empty string, which matches every contact.
     */
    private final MutableLiveData<String> searchQuery;
    private final SyncTask syncer;
    private final UserPreferences session;

    public ContactsViewModel(Application app) {
        super(app);
        final App application = getApplication();
        database = application.getDatabase();
        session = application.getUserPreferences();
        syncer = ContactSyncFactory.createSyncTask(app, this);
        // resultData starts in the status-0 state before any sync runs.
        postLoading(resultData);
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        searchQuery = new MutableLiveData<>();
        searchQuery.setValue("");
    }

    /**
     * Posts status 3 with the provider's message. The provider runs on the calling thread before
     * the value is set or posted.
     */
    private static <T> void postResultWithMessage(MutableLiveData<ApiResult<T>> resultData, Provider<String> messageProvider) {
        if (AndroidUtils.isMainThread()) {
            resultData.setValue(new ApiResult<>(3, 0, messageProvider.execute(), null));
        } else {
            resultData.postValue(new ApiResult<>(3, 0, messageProvider.execute(), null));
        }
    }

    /**
     * The message is resolved only when the provider runs. A ConnectException gives the connect
     * message, a non-blank exception message is used as is, and anything else, including a null
     * message, gives the generic message.
     */
    private Provider<String> buildErrorMessage(Throwable throwable) {
        return () -> throwable instanceof ConnectException ?
                getString(StringRes.msg_unable_to_connect_to_server) :
                throwable.getMessage() != null && StringUtils.isNotBlank(throwable.getMessage()) ?
                        throwable.getMessage() :
                        getString(StringRes.msg_something_went_wrong);
    }

    private static <T> void postLoading(MutableLiveData<ApiResult<T>> resultData) {
        if (AndroidUtils.isMainThread()) {
            resultData.setValue(new ApiResult<>(0, 0, "", null));
        } else {
            resultData.postValue(new ApiResult<>(0, 0, "", null));
        }
    }

    private static <T> void postStarted(MutableLiveData<ApiResult<T>> resultData) {
        if (AndroidUtils.isMainThread()) {
            resultData.setValue(new ApiResult<>(1, 0, "", null));
        } else {
            resultData.postValue(new ApiResult<>(1, 0, "", null));
        }
    }

    @Override
    public LiveData<ApiResult<Integer>> getContactCount() {
        // Each call makes a new holder seeded with status 0. It is handed to ContactCountMapper,
        // which switchMap applies to every count the DAO emits.
        MutableLiveData<ApiResult<Integer>> contactCount = new MutableLiveData<>();
        postLoading(contactCount);
        return Transformations.switchMap(database.getContactDao().observeCount(session.getUserId()), new ContactCountMapper(contactCount));
    }

    @Override
    public void startSync() {
        syncer.start();
    }

    @Override
    public Pair<ResultListener<String>, LiveData<List<Contact>>> searchContacts(ContactFilter filter) {
        // The first element sets the shared query. switchMap queries the DAO again for each new
        // value and drops the source of the previous query.
        return new Pair<>(searchQuery::setValue, Transformations.switchMap(searchQuery, input -> {
            String query;
            // An empty search matches every contact.
            if (input == null || input.trim().isEmpty()) {
                query = "%%";
            } else {
                // The input is wrapped in % wildcards; for example, "ann" becomes "%ann%".
                query = "%" + input + "%";
            }

            return database.getContactDao().observeContacts(
                    session.getUserId(),
                    query,
                    filter.completeNumbers, filter.userIds, filter.exclude, filter.clientsOnly);
        }));
    }

    @Override
    public void onSuccess() {
        // Success uses status 2, code 1 and a non-null placeholder as data. When the service
        // reports success (code 2), the event instead resets to status 0.
        ApiResult<Object> result = new ApiResult<>(2, 1, "", new Object());
        if (AndroidUtils.isMainThread()) {
            resultData.setValue(result);
        } else {
            resultData.postValue(result);
        }
    }

    @Override
    public void onStarted() {
        postStarted(resultData);
    }

    @Override
    public void onFailure() {
        postResultWithMessage(resultData, () -> getString(StringRes.msg_something_went_wrong));
    }

    @Override
    public void onNoPermission() {
        postResultWithMessage(resultData, () -> getString(StringRes.msg_permission_denied));
    }

    @Override
    public LiveData<ApiResult<Object>> getSyncResult() {
        return resultData;
    }

    @Override
    public void onCancelled() {
        // Cancellation returns to the status-0 state rather than posting a message.
        postLoading(resultData);
    }

    @Override
    public void onError(Exception exception) {
        postResultWithMessage(resultData, buildErrorMessage(exception));
    }

    protected final String getString(int id) {
        return getApplication().getString(id);
    }

    @Override
    protected void onCleared() {
        // Stops the sync this model started. The service creates and runs its own task, so that
        // one is not affected.
        syncer.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onCleared();
    }

    /**
     * Receives SyncState events posted by ContactSyncService. Codes other than 1 to 4 are ignored.
     */
    @Subscribe
    public void onSyncState(SyncState state) {
        // The service's success (2) and cancel (3) both reset to status 0. Only failure (4)
        // carries a message, taken from the cause when one is present.
        switch (state.code) {
            case 1:
                postStarted(resultData);
                break;

            case 2:
            case 3:
                postLoading(resultData);
                break;

            case 4:
                if (state.cause != null) {
                    postResultWithMessage(resultData, buildErrorMessage(state.cause));
                } else {
                    postResultWithMessage(resultData, () -> getString(StringRes.msg_something_went_wrong));
                }
                break;
        }
    }
}
