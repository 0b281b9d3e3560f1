/*
 * Runs one contact sync on a background thread. start checks the contacts permission and starts
 * the worker; run calls sync, then reports one outcome through the callback unless the run was
 * cancelled. sync reads deduplicated phone numbers, asks ApiRequestService.mapContactIds which
 * belong to clients, fills in each contact's user id and replaces the user's stored contacts in
 * one transaction, then records the sync time. start, cancel and the end of run share the worker
 * field and the cancelled flag under the object's lock.
 */
package ca.lantarix.b2b.user.contacts.sync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.core.content.ContextCompat;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.data.common.PhoneNumber;
import ca.lantarix.b2b.user.data.local.ContactDao;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One contact sync for the signed-in client: reads the phone's contacts, asks the backend which of
 * their numbers belong to clients (clients/getClientList), and stores the result in the Contact
 * table. The work runs on its own thread; the callback hears how it ends.
 */
public class SyncTask {

    public interface SyncCallback {
        void onSuccess();

        void onStarted();

        /** The backend gave no usable answer, or no client is signed in. */
        void onFailure();

        void onNoPermission();

        void onCancelled();

        void onError(Exception e);
    }

    private final Context context;
    private final SyncCallback callback;
    /**
     * Non-null only while a run is in progress; run clears it under the lock once sync returns.
     */
    private Thread worker;
    /**
     * Volatile because sync reads it on the worker thread without taking the lock.
     */
    private volatile boolean cancelled;

    SyncTask(Context context, SyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Ignored while a run of this task is going on.
     */
    public synchronized void start() {
        if (worker != null) return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            callback.onNoPermission();
            return;
        }
        cancelled = false;
        callback.onStarted();
        worker = new Thread(this::run, "contact-sync");
        worker.start();
    }

    /**
     * A run cancelled before it stores anything leaves the table as it was.
     */
    public synchronized void cancel() {
        // A second cancel, or one with no run going, does nothing, so onCancelled fires at most
        // once per run.
        if (worker == null || cancelled) return;
        cancelled = true;
        callback.onCancelled();
    }

    private void run() {
        boolean synced = false;
        Exception error = null;
        try {
            synced = sync();
        } catch (Exception e) {
            error = e;
        }
        // Taken under the lock, so a cancel racing with the end of the run either lands before
        // this check, and no other callback fires, or finds worker null and does nothing.
        synchronized (this) {
            worker = null;
            if (cancelled) return;
        }
        if (error != null) callback.onError(error);
        else if (synced) callback.onSuccess();
        else callback.onFailure();
    }

    private boolean sync() throws Exception {
        UserPreferences preferences = App.getInstance().getUserPreferences();
        String userId = preferences.getUserId();
        // With no signed-in user, sync returns false, which run reports as onFailure.
        if (userId.isEmpty()) return false;
        List<Contact> contacts = readPhoneContacts(userId);
        Map<Long, String> clientIds = new ApiRequestService().mapContactIds(userId, contacts);
        // This is the last cancel check: a cancel after the network call returns and before this
        // line stores nothing, but a later one lets the database write go ahead.
        if (clientIds == null || cancelled) return false;
        List<String> numbers = new ArrayList<>();
        for (Contact contact : contacts) {
            contact.userId = StringUtils.nullToEmpty(clientIds.get(contact.id));
            contact.syncedWithServer = 1;
            numbers.add(contact.getCompleteNumber());
        }
        ContactDao dao = App.getInstance().getDatabase().getContactDao();
        // Rows whose number is no longer on the phone go; the others are written over by id.
        dao.runInTransaction(() -> {
            dao.deleteContacts(userId, numbers);
            dao.insertContacts(contacts);
        });
        preferences.setLastContactSyncOn(System.currentTimeMillis());
        return true;
    }

    /**
     * One Contact per phone number (its row id in the contacts provider as id); a number seen
     * twice, or one that is not a phone number, is left out.
     */
    private List<Contact> readPhoneContacts(String userId) {
        List<Contact> contacts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        String[] projection = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                PhoneNumber number = parseNumber(cursor.getString(2));
                // Duplicates are found by getCompleteNumber, so when two rows parse to the same
                // number only the first row's id and name are kept.
                if (number == null || !seen.add(number.getCompleteNumber())) continue;
                contacts.add(new Contact(cursor.getLong(0), StringUtils.nullToEmpty(cursor.getString(1)).trim(),
                        number, userId));
            }
        }
        return contacts;
    }

    /**
     * Splits a number as typed into its dial code and national number (the form the profile
     * keeps a client's mobile in); numbers without "+" are read in the device's country.
     */
    private static PhoneNumber parseNumber(String text) {
        try {
            // Parsing normalises the digits: in a region whose dial code is 27, "082 123 4567"
            // gives dial code "+27" and national number "821234567".
            Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(text, StringUtils.COUNTRY_CODE);
            PhoneNumber number = new PhoneNumber();
            number.setDialCode("+" + parsed.getCountryCode());
            number.setNumber(String.valueOf(parsed.getNationalNumber()));
            return number;
        } catch (NumberParseException | RuntimeException e) {
            return null;
        }
    }
}
