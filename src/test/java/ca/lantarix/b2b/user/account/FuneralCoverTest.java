/*
 * Tests the funeral cover dependants screen against the backend's participant list: adding,
 * editing and removing up to the limit the server sets, with the add button hidden at the limit.
 * It also checks that a missing field or a refused ID number keeps the form open, and that the
 * saving dialog gives up after ten seconds with no answer while the held request still completes
 * later.
 */
package ca.lantarix.b2b.user.account;

import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.funeralcover.FuneralCoverFragment;
import ca.lantarix.b2b.user.funeralcover.ParticipantEditFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Funeral cover dependants, within the limit the server sets. */
public class FuneralCoverTest extends AccountTest {

    private FuneralCoverFragment openCover() {
        openAccount();
        FuneralCoverFragment cover = tapTo(account, R.id.btFuneralCover, FuneralCoverFragment.class);
        // The progress bar goes away once the first load ends; until then the list is empty.
        waitFor(() -> cover.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return cover;
    }

    /**
     * The add button is shown only below the limit.
     */
    private static int addVisibility(FuneralCoverFragment cover) {
        return cover.getView().findViewById(R.id.ibtAdd).getVisibility();
    }

    private static View row(FuneralCoverFragment cover, int position) {
        RecyclerView list = cover.getView().findViewById(R.id.rvFuneralCoverParticipants);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the form with the add button, fills name, surname and ID number, and submits; the form
     * is returned so a test can look at it after a refusal.
     */
    private ParticipantEditFragment add(FuneralCoverFragment cover, String name, String surname, String idNumber) {
        ParticipantEditFragment form = tapTo(cover, R.id.ibtAdd, ParticipantEditFragment.class);
        type(form, R.id.etName, name);
        type(form, R.id.etSurname, surname);
        type(form, R.id.etIdNumber, idNumber);
        tap(form, R.id.btSubmit);
        return form;
    }

    @Test
    public void addsEditsAndRemovesDependantsUpToTheLimit() {
        // A limit of 2 lets the test reach it with two adds.
        backend.setParticipantLimit(client.id, 2);
        FuneralCoverFragment cover = openCover();
        assertTrue(seen(cover).contains("No dependants listed yet"));

        add(cover, "Sipho", "Dlamini", "8001015009087");
        waitFor(() -> seen(cover).contains("Sipho Dlamini"));
        assertEquals("Participant added", lastToast());
        // Tapping a row opens the edit form filled with that dependant.
        row(cover, 0).performClick();
        settle();
        ParticipantEditFragment form = shown(cover.getChildFragmentManager(), ParticipantEditFragment.class);
        assertEquals("8001015009087", text(form, R.id.etIdNumber));
        type(form, R.id.etSurname, "Mokoena");
        tap(form, R.id.btSubmit);
        waitFor(() -> seen(cover).contains("Sipho Mokoena"));
        // The backend's own list shows the edit was saved, not only the row text.
        assertEquals("Mokoena", client.participants.get(0).surname);

        add(cover, "Lindiwe", "Dlamini", "9202025009088");
        // The second dependant reaches the limit of 2, so the add button is hidden.
        waitFor(() -> client.participants.size() == 2 && addVisibility(cover) == View.GONE);

        // Row 0 is Sipho; the removal asks for confirmation first.
        row(cover, 0).findViewById(R.id.ibtRemoveParticipant).performClick();
        settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // With one dependant left the add button shows again.
        waitFor(() -> client.participants.size() == 1 && addVisibility(cover) == View.VISIBLE);
        assertEquals("Lindiwe", client.participants.get(0).name);
        assertFalse(seen(cover).contains("Sipho"));
    }

    @Test
    public void anIncompleteOrRefusedDependantKeepsTheFormOpen() {
        FuneralCoverFragment cover = openCover();
        // An empty surname is refused on the phone; nothing reaches the backend.
        add(cover, "Sipho", "", "8001015009087");
        assertEquals("Please enter the dependant's surname", lastToast());
        assertEquals(0, client.participants.size());

        add(cover, "Sipho", "Dlamini", "8001015009087");
        waitFor(() -> client.participants.size() == 1);
        // The same ID number is refused by the backend, and the form stays open for a fix.
        add(cover, "Thabo", "Dlamini", "8001015009087");
        waitFor(() -> "This ID number is already listed".equals(lastToast()));
        assertNotNull(shown(cover.getChildFragmentManager(), ParticipantEditFragment.class));
        assertEquals(1, client.participants.size());
    }

    @Test
    public void theSavingDialogGivesUpAfterTenSecondsWithoutAnAnswer() {
        FuneralCoverFragment cover = openCover();
        // While the test holds the backend, it answers nothing.
        synchronized (backend) {
            add(cover, "Sipho", "Dlamini", "8001015009087");
            Dialog saving = ShadowDialog.getLatestDialog();
            // The saving dialog is a ProgressDialog shown while the request is held.
            assertTrue(saving instanceof ProgressDialog && saving.isShowing());
            // Ten seconds on the app's clock fire the dialog's timeout.
            TestSupport.advance(10_000);
            assertFalse(saving.isShowing());
            assertEquals("Something went wrong", lastToast());
        }
        // Once the lock is released the held request is handled, so the dependant is saved despite
        // the timeout toast.
        waitFor(() -> client.participants.size() == 1);
    }
}
