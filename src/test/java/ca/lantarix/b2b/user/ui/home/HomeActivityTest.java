/*
 * Robolectric tests drive HomeActivity through its tab bar, back key, notification launch targets,
 * background polling and log-out dialog, against a Backend that setUp gets fresh from TestSupport
 * for each test. setUp also signs a client in and saves a position, so every test opens Home as a
 * stored user. HomeScreens.home builds and sets up the activity, and tab reads whichever fragment
 * fills the tab container. Clicks are followed by TestSupport.advance, waitFor or polledUntil so
 * that posted work and polls run before the next assertion; asserting straight after a click would
 * see the screen from before it.
 */
package ca.lantarix.b2b.user.ui.home;

import static ca.lantarix.b2b.user.ui.home.HomeScreens.find;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.home;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.press;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.showing;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.chat.GuardChatFragment;
import ca.lantarix.b2b.user.feeds.FeedsFragment;
import ca.lantarix.b2b.user.fragment.ProfileEditFragment;
import ca.lantarix.b2b.user.ui.launcher.SplashActivity;
import ca.lantarix.b2b.user.ui.overwatch.OverwatchActivity;

import backend.Backend;
import backend.Store;

import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The Home shell, the heartbeat, the update check, log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Created in setUp for each test; tests add users, messages and panics to it directly.
     */
    private Backend backend;
    /**
     * The signed-in client's backend record; tests read fields the app's requests change, such as
     * lat, locationAt and loggedIn.
     */
    private Store.Client client;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        client = HomeScreens.signedIn(backend);
    }

    @Test
    public void tabsSwitchScreensAndBackOffersToExit() {
        // Target 0 is the plain start. The tab indices map as the assertions show: 0 home, 1 chat,
        // 2 overwatch, 3 account.
        HomeActivity home = home(0, null);
        AlphaTabsIndicator tabs = home.findViewById(IdRes.atiHome);
        assertTrue(tab(home) instanceof HomeFragment);
        assertEquals(View.VISIBLE, tabs.getTabView(2).getVisibility());

        tabs.getTabView(1).performClick();
        TestSupport.advance(100);
        assertTrue(tab(home) instanceof ChatFragment);
        tabs.getTabView(3).performClick();
        TestSupport.advance(100);
        assertTrue(tab(home) instanceof AccountFragment);
        tabs.getTabView(2).performClick();
        TestSupport.advance(100);
        assertTrue(tab(home) instanceof OverwatchFragment);

        // Back on a non-home tab returns to the home tab without finishing; only back on the home
        // tab asks to exit.
        home.onBackPressed();
        TestSupport.advance(100);
        assertTrue(tab(home) instanceof HomeFragment);
        home.onBackPressed();
        assertTrue(showing("Do you want to exit the app?"));
        // The negative button keeps the activity running, and the positive one on a second back
        // press finishes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void notificationTargetsOpenTheirScreens() {
        // Target 1 selects the chat tab instead of the home tab.
        HomeActivity home = home(1, null);
        assertTrue(tab(home) instanceof ChatFragment);

        // Targets 2 to 4 push a screen that may sit inside another fragment, so find searches the
        // whole fragment tree rather than the tab container.
        home = home(2, null);
        assertNotNull(find(home.getSupportFragmentManager(), ProfileEditFragment.class));
        home = home(3, null);
        assertNotNull(find(home.getSupportFragmentManager(), FeedsFragment.class));
        home = home(4, GuardChatFragment.createArguments("21", "Sipho Dlamini", "+27820000021", "", -1));
        assertNotNull(find(home.getSupportFragmentManager(), GuardChatFragment.class));
        // Target 5 leaves the home tab selected and pushes chat.ChatFragment, a different class
        // from this package's ChatFragment tab, hence the fully qualified names.
        home = home(5, ca.lantarix.b2b.user.chat.ChatFragment.createArguments("5"));
        assertTrue(tab(home) instanceof HomeFragment);
        assertNotNull(find(home.getSupportFragmentManager(), ca.lantarix.b2b.user.chat.ChatFragment.class));

        // Target 8 with a group_id extra selects the overwatch tab and also starts
        // OverwatchActivity, passing on both group_id and the target.
        Bundle group = new Bundle();
        group.putString("group_id", "9");
        home = home(8, group);
        assertTrue(tab(home) instanceof OverwatchFragment);
        // Started intents are queued in order; the loop skips those with no component until it
        // reaches the explicit OverwatchActivity intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        while (started.getComponent() == null) started = shadowOf(home).getNextStartedActivity();
        assertEquals(OverwatchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9", started.getStringExtra("group_id"));
        assertEquals(8, started.getIntExtra("target", 0));
    }

    @Test
    public void heartbeatReportsThePositionAndShowsUnreadCounts() {
        // The neighbour owns a community that includes the client, so the panic raised in it
        // becomes a pending request for the client.
        String neighbour = backend.addClient(TestSupport.DIAL_CODE, "829999999", TestSupport.PASSWORD, "Pieter", "p@mail.test");
        HomeActivity home = home(0, null);
        // Waits until the heartbeat has reached the backend; the reported position and address
        // must be the ones signedIn saved, not a live device reading.
        TestSupport.waitFor(() -> client.locationAt > 0);
        assertEquals(HomeScreens.LAT, client.lat, 1e-6);
        assertEquals(HomeScreens.ADDRESS, client.locationAddress);

        // One control-room message should make the chat tab's badge read 1. polledUntil moves the
        // clock a second per check until a poll brings it.
        backend.postChatMessage("controlroom", "1", client.id, "We see you");
        String group = backend.addCommunity(neighbour, "Oak Street", client.id);
        backend.raiseCommunityPanic(neighbour, group, HomeScreens.LAT, HomeScreens.LNG);
        AlphaTabsIndicator tabs = home.findViewById(IdRes.atiHome);
        HomeScreens.polledUntil(() -> TestSupport.texts(tabs.getTabView(1)).equals("Chat\n1\n"));
        // The pending-panic counter becomes visible and shows 1 for the single community panic.
        View pending = home.findViewById(IdRes.tvPendingPanicRequestsCount);
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertEquals("1", TestSupport.texts(pending).trim());
    }

    @Test
    public void updateCheckFindsNoUpdateAndHomeStays() {
        HomeActivity home = home(0, null);
        // A second of clock time lets the update check run. The only for-result intents allowed
        // are permission requests, so any other started activity fails the assertion.
        TestSupport.advance(1000);
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(home).getNextStartedActivityForResult()) != null) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.intent.getAction());
        }
        assertFalse(home.isFinishing());
        assertTrue(tab(home) instanceof HomeFragment);
    }

    @Test
    public void logOutIsOfferedOnEveryTabAndClearsTheSessionAndRestarts() {
        HomeActivity home = home(0, null);
        // Set true by the test so that the later assertFalse proves log-out cleared it on the
        // backend.
        client.loggedIn = true;
        AlphaTabsIndicator tabs = home.findViewById(IdRes.atiHome);
        Class<?>[] places = {HomeFragment.class, ChatFragment.class, OverwatchFragment.class, AccountFragment.class};
        // Starts at 1 because the home tab is checked separately afterwards; each other tab
        // carries its own log-out button in its fragment's view.
        for (int place = 1; place < places.length; place++) {
            tabs.getTabView(place).performClick();
            Class<?> screen = places[place];
            // The click is retried inside waitFor until the new tab is in the container and its
            // dialog shows; the negative press then dismisses it without logging out.
            TestSupport.waitFor(() -> {
                if (!screen.isInstance(tab(home))) return false;
                tab(home).getView().findViewById(IdRes.ibtLogout).performClick();
                return showing("Do you want to log out?");
            });
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        // On the home tab the log-out button is found through the activity itself.
        tabs.getTabView(0).performClick();
        TestSupport.advance(100);
        home.findViewById(IdRes.ibtLogout).performClick();
        assertTrue(showing("Do you want to log out?"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Log-out finishes the activity asynchronously. After that the toast, the backend flag,
        // the stored preference and the restart into SplashActivity are all checked.
        TestSupport.waitFor(home::isFinishing);

        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        assertFalse(client.loggedIn);
        assertFalse(App.getInstance().getUserPreferences().isLoggedIn());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
