/*
 * Tests the member history and its incident list against panics raised on the backend: a
 * coming-soon toast for queries, pages of 20 loaded on scroll, newest first, a report offered only
 * for a resolved panic, a guard profile opened by tapping a row, and a read-only incident report
 * filled from the resolved panic.
 */
package ca.lantarix.b2b.user.account;

import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.chat.GuardProfileFragment;
import ca.lantarix.b2b.user.history.MemberHistoryFragment;
import ca.lantarix.b2b.user.history.incidents.IncidentReportsFragment;
import ca.lantarix.b2b.user.ui.viewincidentreport.ViewIncidentReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The member history, the paged incident history and the incident report of an ended panic. */
public class IncidentHistoryTest extends AccountTest {

    private static RecyclerView list(IncidentReportsFragment incidents) {
        return incidents.getView().findViewById(R.id.rvPanicAlerts);
    }

    private static View row(IncidentReportsFragment incidents, int position) {
        return list(incidents).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsPastPanicsPageByPageAndOpensTheReportOfAResolvedOne() {
        // 21 older panics, one resolved and one newest raised make 23, so the first page of 20
        // leaves 3 for the second.
        for (int i = 0; i < 21; i++) backend.raisePanic(client.id, -33.9, 18.4, "Old address " + i);
        String resolved = backend.raisePanic(client.id, -33.92, 18.42, "12 Long Street");
        // Assigning a guard and then finishing makes this panic resolved, with a guard to show.
        backend.assignGuard(resolved);
        backend.finishPanic(resolved);
        // Raised last, so it heads the list and is still open.
        backend.raisePanic(client.id, -33.93, 18.43, "Kloof Street");

        openAccount();
        MemberHistoryFragment member = tapTo(account, R.id.btMemberHistory, MemberHistoryFragment.class);
        // The queries button opens nothing and only shows a toast.
        tap(member, R.id.btQueries);
        assertEquals("Coming soon", lastToast());
        IncidentReportsFragment incidents = tapTo(member, R.id.btIncidentReports, IncidentReportsFragment.class);
        waitFor(() -> list(incidents).getAdapter().getItemCount() == 20);
        settle();
        // newest first: the raised one offers no report, the resolved one does
        assertTrue(seen(incidents).contains("Raised"));
        // Row 0 is the raised panic, which offers no report.
        assertEquals(View.GONE, row(incidents, 0).findViewById(R.id.tvViewReportBtn).getVisibility());
        assertTrue(ca.lantarix.b2b.user.TestSupport.texts(row(incidents, 1)).contains("Resolved"));
        list(incidents).scrollToPosition(19);
        settle();
        // Scrolling to the last loaded row, position 19, loads the remaining 3.
        waitFor(() -> list(incidents).getAdapter().getItemCount() == 23);

        list(incidents).scrollToPosition(0);
        settle();
        // Tapping the resolved row opens its guard's profile in the incidents screen.
        row(incidents, 1).performClick();
        settle();
        assertNotNull(shown(incidents.getChildFragmentManager(), GuardProfileFragment.class));
        row(incidents, 1).findViewById(R.id.tvViewReportBtn).performClick();
        // A one-slot array lets the lambda keep the intent it found, since started drains what it
        // reads.
        Intent[] report = new Intent[1];
        waitFor(() -> (report[0] = started(ViewIncidentReportActivity.class)) != null);
        // The report activity is built from that intent, so it shows what the row passed to it.
        ViewIncidentReportActivity screen = Robolectric.buildActivity(ViewIncidentReportActivity.class, report[0]).setup().get();
        EditText caseNumber = screen.findViewById(R.id.secureCaseNumber);
        // The case number is CASE- followed by the panic's id.
        assertEquals("CASE-" + resolved, caseNumber.getText().toString());
        assertEquals("12 Long Street", ((EditText) screen.findViewById(R.id.locIncidentAddressInput)).getText().toString());
        assertEquals("Thandi Nkosi", ((EditText) screen.findViewById(R.id.customerClientInput)).getText().toString());
        // Not focusable, so the case number cannot be edited.
        assertFalse(caseNumber.isFocusable());
    }
}
