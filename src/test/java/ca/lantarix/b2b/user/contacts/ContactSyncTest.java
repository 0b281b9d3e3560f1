/*
 * Runs the contact sync against a fake contacts provider and the test backend. The home screen
 * asks for READ_CONTACTS, schedules one job and starts ContactSyncService. The service reads the
 * PhoneBook rows into the Contact table, matches their numbers to backend clients and posts
 * SyncState codes on the EventBus. The ContactsDataSource view model exposes the contact count, a
 * filtered search and sync results as LiveData, which the tests record through observe. Each test
 * begins with a fresh database singleton and view model factory, a newly signed-in client and an
 * empty contact table, so nothing leaks between tests.
 */
package ca.lantarix.b2b.user.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelStore;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.contacts.sync.SyncState;
import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.data.common.PhoneNumber;
import ca.lantarix.b2b.user.data.local.ContactDao;
import ca.lantarix.b2b.user.data.local.DB;
import ca.lantarix.b2b.user.log.viewmodel.ApiResult;
import ca.lantarix.b2b.user.log.viewmodel.ViewModelFactory;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.ui.common.contactselect.ContactFilter;
import ca.lantarix.b2b.user.ui.home.HomeActivity;

import backend.Backend;
import backend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The phone's contacts synced into the Contact table, matched to clients, counted and searched. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This store is handed to the view model provider and cleared in tearDown, which drops that
     * test's view model with it.
     */
    private final ViewModelStore store = new ViewModelStore();
    /**
     * onSyncState fills this list on whatever thread posts the event, while the test thread reads
     * it, hence the synchronized list.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    private Backend backend;
    private Store.Client me;

    /** The phone's contacts provider: one row per phone number. */
    public static class PhoneBook extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Subscribe
    public void onSyncState(SyncState state) {
        // Codes are kept in arrival order, and the tests compare the whole sequence.
        states.add(state.code);
    }

    @Before
    public void setUp() {
        // The database and the view model factory are one per process; each test is a fresh one.
        ReflectionHelpers.setStaticField(DB.class, "instance", null);
        ReflectionHelpers.setStaticField(ViewModelFactory.class, "instance", null);
        backend = TestSupport.backend();
        me = TestSupport.signIn(backend, "821234567", "Thandi Nkosi");
        // The signed-in client's table is emptied so the counts below come only from this test's
        // sync.
        App.getInstance().getDatabase().getContactDao().deleteContacts(me.id, Collections.emptyList());
        PhoneBook.rows.clear();
        // Rows 11 and 13 hold the same number written two ways, row 12 holds another number and
        // row 14 holds no number at all. The successful sync counts 2, so the duplicate ends up as
        // one contact and the non-number is left out.
        PhoneBook.rows.addAll(Arrays.asList(
                new Object[]{11L, "Sipho Dlamini", "+27 83 111 2222"},
                new Object[]{12L, "Plumber", "+27 84 555 0000"},
                new Object[]{13L, "Sipho (work)", "+27831112222"},
                new Object[]{14L, "Voicemail", "voicemail"}));
        // Registering under the contacts authority routes the app's contact queries to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        TestSupport.grantLocation();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        store.clear();
    }

    @Test
    public void homeSyncsThePhoneContactsAndMatchesThemToClients() {
        // The new client's number, 831112222, is the one rows 11 and 13 give, so that contact is
        // the one matched.
        String sipho = backend.addClient(TestSupport.DIAL_CODE, "831112222", TestSupport.PASSWORD, "Sipho Dlamini", "s@mail.test");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("target", 0)).setup().get();
        TestSupport.waitFor(() -> shadowOf(home).getLastRequestedPermission() != null
                && Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is set on the application before the result is delivered, so the activity's
        // check and the later service both see it.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Robolectric records started services without running them, so the test finds the
        // ContactSyncService intent and drives the service by hand.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(ContactSyncService.class.getName())) started = intent;
        }
        assertNotNull(started);
        Robolectric.buildService(ContactSyncService.class, started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> states.contains(2));
        // A full successful run posts exactly 1 and then 2.
        assertEquals(Arrays.asList(1, 2), states);

        ContactsDataSource contacts = ContactsViewModelProvider.getViewModel(() -> store);
        List<ApiResult<Integer>> counts = observe(contacts.getContactCount());
        TestSupport.waitFor(() -> Integer.valueOf(2).equals(count(counts)));
        Pair<ResultListener<String>, LiveData<List<Contact>>> search =
                contacts.searchContacts(new ContactFilter(new ArrayList<>(), new ArrayList<>(), true, true));
        List<List<Contact>> found = observe(search.second);
        TestSupport.waitFor(() -> !found.isEmpty());
        assertEquals(1, last(found).size());
        Contact client = last(found).get(0);
        assertEquals("Sipho Dlamini", client.getFullName());
        assertEquals(sipho, client.userId);
        assertEquals("+27 831112222", client.getCompleteNumber());
        // search.first takes the query text: "xyz" matches nothing and "1112", a run of the
        // number's digits, brings the client back.
        search.first.onValue("xyz");
        TestSupport.waitFor(() -> last(found).isEmpty());
        search.first.onValue("1112");
        TestSupport.waitFor(() -> last(found).size() == 1);

        // With the client's id in the filter's second list, the same search comes back empty.
        List<List<Contact>> others = observe(contacts.searchContacts(new ContactFilter(new ArrayList<>(),
                Collections.singletonList(sipho), true, true)).second);
        TestSupport.waitFor(() -> !others.isEmpty());
        assertTrue(last(others).isEmpty());
    }

    @Test
    public void anInterruptedContactsRequestStartsNoSync() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("target", 0)).setup().get();
        TestSupport.waitFor(() -> shadowOf(home).getLastRequestedPermission() != null
                && Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
        // The system answers an interrupted request with empty arrays.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, new String[0], new int[0]);

        // No job is scheduled and the denial toast is shown.
        assertEquals(0, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        assertEquals(app.getString(StringRes.msg_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resyncDropsRemovedNumbersWhileFailuresLeaveTheTableAsItWas() {
        // Here the sync is started from the view model directly, without the home screen.
        ContactsDataSource contacts = ContactsViewModelProvider.getViewModel(() -> store);
        List<ApiResult<Integer>> counts = observe(contacts.getContactCount());
        List<ApiResult<Object>> results = observe(contacts.getSyncResult());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.startSync();
        TestSupport.waitFor(() -> last(results).code == 2 && Integer.valueOf(2).equals(count(counts)));

        // Index 1 is the row with the second number, so the next sync removes that number and the
        // count falls from 2 to 1.
        PhoneBook.rows.remove(1);
        contacts.startSync();
        TestSupport.waitFor(() -> last(results).code == 2 && Integer.valueOf(1).equals(count(counts)));

        // The backend no longer knows the client: it answers without data.
        backend.reset();
        // With the backend reset, the sync ends with code 3 and the generic error message.
        // Advancing 100 ms shows that the count stays at 1.
        PhoneBook.rows.remove(0);
        contacts.startSync();
        TestSupport.waitFor(() -> last(results).code == 3);
        assertEquals(app.getString(StringRes.msg_something_went_wrong), last(results).message);
        TestSupport.advance(100);
        assertEquals(Integer.valueOf(1), count(counts));

        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission denied, startSync reports the denial message straight away, and a
        // service started anyway posts only code 4.
        contacts.startSync();
        assertEquals(app.getString(StringRes.msg_permission_denied), last(results).message);
        ContactSyncService.start(app);
        Robolectric.buildService(ContactSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(Collections.singletonList(4), states);
    }

    @Test
    public void unsyncedContactsAreCountedAndKept() {
        ContactDao dao = App.getInstance().getDatabase().getContactDao();
        Contact synced = new Contact(1, "Sipho Dlamini", new PhoneNumber(), me.id);
        synced.syncedWithServer = 1;
        // The first contact is marked synced and the second keeps the default, so one of the two
        // counts as unsynced.
        dao.insertContacts(Arrays.asList(synced, new Contact(2, "Plumber", new PhoneNumber(), me.id)));
        assertEquals(1, dao.countUnsyncedContacts(me.id));
        assertEquals(2, dao.countContacts(me.id));
    }

    /**
     * The observer is never removed, so every value posted for the rest of the test is appended.
     */
    private static <T> List<T> observe(LiveData<T> data) {
        List<T> seen = Collections.synchronizedList(new ArrayList<>());
        data.observeForever(seen::add);
        return seen;
    }

    /**
     * Throws on an empty list, so callers first wait for at least one value.
     */
    private static <T> T last(List<T> seen) {
        return seen.get(seen.size() - 1);
    }

    /**
     * Returns null until a value arrives, so the waits comparing with Integer.valueOf(n).equals
     * stay false until the first count.
     */
    private static Integer count(List<ApiResult<Integer>> seen) {
        return seen.isEmpty() ? null : last(seen).data;
    }
}
