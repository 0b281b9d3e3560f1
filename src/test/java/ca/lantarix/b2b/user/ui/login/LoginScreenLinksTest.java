/*
 * Covers the two parts of the login screen that are reached through links: the dial-code picker
 * dialog and the terms and privacy pages. The picker test counts the list against
 * CountryCodePicker.loadCountries, searches, lays the list out to get a row, and picks that row.
 * The page test clicks the spans in the terms text and finds the WebPageFragment by its tag. It
 * then fetches the URL the WebView loaded from the backend and checks the page's content.
 */
package ca.lantarix.b2b.user.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.fragment.WebPageFragment;
import ca.lantarix.b2b.user.ui.common.CountryCodePicker;

import backend.Backend;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenLinksTest {

    @Test
    public void dialCodePickerListsSearchesAndPicks() {
        TestSupport.backend();
        Screens login = new Screens();
        login.tap(IdRes.btDialCode);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(IdRes.recyclerView);
        // The adapter holds every country the loader returns, which here is more than 200.
        assertEquals(CountryCodePicker.loadCountries(login.activity).size(), list.getAdapter().getItemCount());
        assertTrue(list.getAdapter().getItemCount() > 200);

        // The clock is moved before and after the query so that any delayed filtering can run;
        // waitFor then waits for a single match.
        TestSupport.advance(500);
        ((SearchView) picker.findViewById(IdRes.searchView)).setQuery("canad", false);
        TestSupport.advance(256);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates no child views until it is measured and laid out, so the list gets
        // a fixed 480 by 800 size before getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Canada (+1)", ((TextView) row).getText().toString());

        // Picking sets the dial-code button's text to the code and closes the dialog.
        row.performClick();
        assertEquals("+1", ((TextView) login.view(IdRes.btDialCode)).getText().toString());
        assertFalse(picker.isShowing());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheBackendsPages() throws Exception {
        Backend backend = TestSupport.backend();
        Screens login = new Screens();
        TextView links = (TextView) login.view(IdRes.tvTncAndPolicy);
        // The test relies on spans[0] being the terms link and spans[1] the privacy link, in the
        // order they appear in the text.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);

        spans[0].onClick(links);
        assertPage(login, backend.baseUrl() + "page/term", StringRes.label_tnc, "terms and conditions");
        // Back removes the terms page; the 600 ms advance lets that finish, so pageFragment then
        // finds the privacy page rather than the terms one.
        pageFragment(login).getView().findViewById(IdRes.ibtBack).performClick();
        TestSupport.advance(600);

        spans[1].onClick(links);
        assertPage(login, backend.baseUrl() + "page/policy", StringRes.label_privacy_policy, "privacy policy");
    }

    private static Fragment pageFragment(Screens login) {
        // Waits until a fragment with this tag is added, then looks it up again to return it.
        TestSupport.waitFor(() -> login.activity.getSupportFragmentManager().findFragmentByTag("WebPageFragment") != null);
        return login.activity.getSupportFragmentManager().findFragmentByTag("WebPageFragment");
    }

    private static void assertPage(Screens login, String url, int title, String content) throws Exception {
        View page = pageFragment(login).getView();
        assertEquals(Screens.text(title), ((TextView) page.findViewById(IdRes.tvCustomToolbar)).getText().toString());
        String loaded = shadowOf((WebView) page.findViewById(IdRes.webView)).getLastLoadedUrl();
        // The loaded URL must carry a query after the page path; only the prefix is checked, not
        // the query's value.
        assertTrue(loaded, loaded.startsWith(url + "?"));
        // Downloads the page from the test backend and looks for the expected phrase without
        // regard to case.
        try (InputStream in = new URL(loaded).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).toLowerCase().contains(content));
        }
    }
}
