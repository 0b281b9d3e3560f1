/*
 * Checks the Account tab of Home: that it shows the signed-in client's name and mobile, that each
 * button opens its screen in the tab's child fragment manager, or the transaction activity, and
 * that with no network every button only shows a toast and opens nothing.
 */
package ca.lantarix.b2b.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.fragment.MedicalHistoryFragment;
import ca.lantarix.b2b.user.fragment.ProfileEditFragment;
import ca.lantarix.b2b.user.fragment.WebPageFragment;
import ca.lantarix.b2b.user.funeralcover.FuneralCoverFragment;
import ca.lantarix.b2b.user.history.MemberHistoryFragment;
import ca.lantarix.b2b.user.ui.transaction.TransactionActivity;

import org.junit.Test;

/** The Account hub. */
public class AccountHubTest extends AccountTest {

    @Test
    public void showsTheStoredClientAndOpensEachScreen() {
        // openAccount signs nothing in itself; the client comes from the shared setup, so these
        // strings are the ones signIn stored.
        openAccount();
        String seen = seen(account);
        assertTrue(seen, seen.contains("Thandi Nkosi"));
        assertTrue(seen, seen.contains("821234567"));

        // tapTo waits until the screen's view exists, so a null here means the tap opened nothing
        // or another screen.
        assertNotNull(tapTo(account, R.id.btUserProfile, ProfileEditFragment.class));
        assertNotNull(tapTo(account, R.id.btMemberHistory, MemberHistoryFragment.class));
        assertNotNull(tapTo(account, R.id.btMedicalHistory, MedicalHistoryFragment.class));
        assertNotNull(tapTo(account, R.id.btFuneralCover, FuneralCoverFragment.class));
        assertNotNull(tapTo(account, R.id.btPrivacyPolicy, WebPageFragment.class));
        // Transaction history is an activity, not a child fragment, so it is found among the
        // host's started intents.
        tap(account, R.id.btTransactionHistory);
        assertNotNull(started(TransactionActivity.class));
    }

    @Test
    public void offlineTheButtonsOnlySaySo() {
        openAccount();
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.btUserProfile, R.id.btMemberHistory, R.id.btMedicalHistory,
                R.id.btFuneralCover, R.id.btPrivacyPolicy, R.id.btTransactionHistory}) {
            tap(account, button);
            // The toast must follow every single tap, so the loop checks each button on its own.
            assertEquals("Please check your internet connection", lastToast());
        }
        // No child fragment was added, so none of the taps reached a screen.
        assertTrue(account.getChildFragmentManager().getFragments().isEmpty());
        // started drains the host's started intents; null means no transaction activity was
        // started.
        assertNull(started(TransactionActivity.class));
    }
}
