/*
 * Drives the Overwatch tab of HomeActivity under Robolectric against an in-process Backend,
 * checking panics that are raised, resolved and cancelled and the map markers of members in panic.
 * setUp swaps RxJava's computation scheduler for a TestScheduler, so the tab's member poll moves
 * forward only when a test calls nextMemberPoll. It then signs in, saves a current location and
 * creates Oak Street, with Ann and Bob as members, and an empty River Park. Each test seeds
 * backend state first and then calls openTab, which builds the activity, picks the tab and waits
 * for the map. tearDown destroys the host and resets the RxJava hooks so the virtual clock does
 * not carry into other tests.
 */
package ca.lantarix.b2b.user.ui.overwatch;

import static ca.lantarix.b2b.user.TestSupport.advance;
import static ca.lantarix.b2b.user.TestSupport.texts;
import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.model.LabelHolder;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.ui.common.TrackCommunityMemberActivity;
import ca.lantarix.b2b.user.ui.home.HomeActivity;
import ca.lantarix.b2b.user.ui.home.OverwatchFragment;
import ca.lantarix.b2b.user.ui.overwatch.communities.OverwatchCommunitiesFragment;
import ca.lantarix.b2b.user.ui.overwatch.communitychat.CommunityChatFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import backend.Backend;
import backend.Store;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Overwatch tab of Home: community panic raised, followed, resolved or cancelled; the map of members in panic. */
@RunWith(RobolectricTestRunner.class)
public class OverwatchTabTest {
    /**
     * Virtual clock for RxJava computation work; its time moves only through advanceTimeBy, so
     * when the tab polls is under the test's control.
     */
    private final TestScheduler clock = new TestScheduler();
    private Backend backend;
    private Store.Client me;
    private Store.Client ann;
    private Store.Client bob;
    /**
     * Id of Oak Street, the community whose members are Ann and Bob; River Park's id is not kept
     * because no test needs it.
     */
    private String oak;
    private OverwatchFragment tab;
    private ActivityController<HomeActivity> host;

    @Before
    public void setUp() {
        // Installed before any activity is built, so intervals the tab creates on the computation
        // scheduler run on clock rather than on a real thread.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        backend = TestSupport.backend();
        me = TestSupport.signIn(backend, "821110001", "Me Myself");
        App.getInstance().getUserPreferences().saveCurrentLocation(-26.2041, 28.0473, "South Africa", "1 Main Road", "ZA");
        ann = client("821110002", "Ann Other");
        bob = client("821110003", "Bob Third");
        // Only Oak Street has other members, so it is the only community in which anyone else can
        // be shown in panic.
        oak = backend.addCommunity(me.id, "Oak Street", ann.id, bob.id);
        backend.addCommunity(me.id, "River Park");
    }

    @After
    public void tearDown() {
        // host is still null when a test fails before openTab, hence the check before tearing the
        // activity down.
        if (host != null) host.pause().stop().destroy();
        // Clears the scheduler handler so later tests get RxJava's own schedulers back.
        RxJavaPlugins.reset();
    }

    /**
     * Registers the client with the shared dial code and password and reads it back by mobile, so
     * the returned record carries the id the backend assigned.
     */
    private Store.Client client(String mobile, String name) {
        backend.addClient(TestSupport.DIAL_CODE, mobile, TestSupport.PASSWORD, name, mobile + "@mail.test");
        return backend.findClient(mobile);
    }

    private void openTab() {
        // setup() takes HomeActivity through create, start and resume; the tab view at index 2 of
        // atiHome is then clicked, which is the one that shows OverwatchFragment in flContainer.
        host = Robolectric.buildActivity(HomeActivity.class).setup();
        ((AlphaTabsIndicator) host.get().findViewById(R.id.atiHome)).getTabView(2).performClick();
        // Lets 100 ms pass through TestSupport.advance so the fragment transaction has run before
        // the fragment is looked up.
        advance(100);
        tab = (OverwatchFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // The map is a child fragment and its GoogleMap arrives later; the helpers below call
        // map() with no null check, so this wait must finish first.
        waitFor(() -> map() != null);
    }

    private GoogleMap map() {
        // Returns the map of the first SupportMapFragment among the child fragments, or null while
        // none has been added.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) return ((SupportMapFragment) f).getMap();
        }
        return null;
    }

    private Set<String> memberMarkers() {
        Set<String> titles = new HashSet<>();
        // Only markers tagged with a PanicAlert count as members; titles go into a set, so two
        // markers with the same title count once.
        for (Marker m : map().getMarkers()) if (m.getTag() instanceof PanicAlert) titles.add(m.getTitle());
        return titles;
    }

    /** Lets the member list poll again (every 5 s). */
    private void nextMemberPoll() {
        // One 5 s step of clock makes the tab's interval fire once more; the poll's answer may
        // still need waitFor to reach the map.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
    }

    private boolean panicShown() {
        // The isPanicActive toggle is only read here, as the sign that the tab follows an active
        // panic of the user.
        return ((ToggleButton) tab.getView().findViewById(R.id.isPanicActive)).isChecked();
    }

    /**
     * Clicks the positive button of the newest dialog, which must be an appcompat AlertDialog or
     * the cast throws, then lets 100 ms pass for the answer.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
    }

    /** A panic type and a community chosen raise the panic to that community; the user resolves it. */
    @Test
    public void raisesPanicToChosenCommunityAndResolvesIt() {
        openTab();
        tab.getView().findViewById(R.id.ibtPanic).performClick();
        ViewGroup options = tab.getView().findViewById(R.id.llPanicBtns);
        // The panic-type buttons are added to llPanicBtns after the panic button is pressed; the
        // first type is taken.
        waitFor(() -> options.getChildCount() > 0);
        options.getChildAt(0).performClick();
        // Waiting for River Park to appear proves the community list has loaded, not merely that
        // the picker fragment exists.
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("OverwatchCommunitiesFragment") != null
                && texts(tab.getChildFragmentManager().findFragmentByTag("OverwatchCommunitiesFragment").getView()).contains("River Park"));
        View picker = tab.getChildFragmentManager().findFragmentByTag("OverwatchCommunitiesFragment").getView();
        ViewGroup rows = picker.findViewById(R.id.rvCommunities);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the Oak Street row is ticked, so the panic must go to that single community.
            if (texts(rows.getChildAt(i)).contains("Oak Street")) rows.getChildAt(i).findViewById(R.id.cbSelectCommunity).performClick();
        }
        picker.findViewById(R.id.btContinue).performClick();
        // resolving needs the panic's id, which the app's poll brings once the raise is answered
        waitFor(() -> backend.lastPanic(me.id) != null && panicShown() && ((OkHttpClient) RetrofitProvider
                .getAuthenticatedRetrofit().callFactory()).dispatcher().runningCallsCount() == 0);
        advance(100);
        Store.Panic panic = backend.lastPanic(me.id);
        // groupIds holding exactly oak shows that River Park was left out.
        assertEquals(Collections.singletonList(oak), panic.groupIds);
        // Status "1" after the raise; resolving below must move this same record to "2".
        assertEquals("1", panic.status);

        tab.getView().findViewById(R.id.fabResolvePanic).performClick();
        confirm();
        // The panic object read earlier is polled, so the backend must update that record in place
        // for the wait to end.
        waitFor(() -> "2".equals(panic.status) && !panicShown());
    }

    /** A panic of the user's that is active is followed by the tab; cancel ends it as cancelled, not resolved. */
    @Test
    public void cancelsActivePanic() {
        // The panic exists before the tab opens, so the tab has to find it on its first load.
        String panicId = backend.raiseCommunityPanic(me.id, oak, -26.2, 28.0);
        openTab();
        waitFor(this::panicShown);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.btCancelPanic).getVisibility());
        tab.getView().findViewById(R.id.btCancelPanic).performClick();
        confirm();
        Store.Panic panic = backend.lastPanic(me.id);
        // Cancel must leave status "3", apart from the "2" that a resolve gives in the test above.
        waitFor(() -> "3".equals(panic.status) && !panicShown());
        // The same id as the one raised shows that the cancel ended the existing panic and did not
        // create another.
        assertEquals(panicId, panic.id);
    }

    /** A member in panic shows on the map; the marker's dialog opens the community chat and the tracking. */
    @Test
    public void memberInPanicOffersChatAndTracking() {
        // Ann raises her panic to Oak Street, which the user belongs to, so it has to reach the
        // user's map.
        backend.raiseCommunityPanic(ann.id, oak, -26.1, 28.1);
        openTab();
        waitFor(() -> memberMarkers().contains("Ann Other"));
        // clickMarker fires the tab's marker listener, which opens the member dialog read next.
        for (Marker m : map().getMarkers()) if ("Ann Other".equals(m.getTitle())) map().clickMarker(m);
        Dialog dialog = ShadowDialog.getLatestDialog();
        advance(100);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Ann Other"));
        // spPanickedGroups lists the communities the member raised the panic to; Oak Street is the
        // only one here.
        assertEquals("Oak Street", ((Spinner) dialog.findViewById(R.id.spPanickedGroups)).getSelectedItem().toString());

        dialog.findViewById(R.id.btTrackMember).performClick();
        // The start is read from the application's shadow, which records activities started from
        // any context, including a dialog.
        Intent track = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrackCommunityMemberActivity.class.getName(), track.getComponent().getClassName());
        // The member goes as a Serializable PanicAlert under community_member_obj, the same key
        // TrackMemberTest uses to start the tracking screen.
        assertEquals(ann.id, ((PanicAlert) track.getSerializableExtra("community_member_obj")).clientId);

        dialog.findViewById(R.id.ibtChat).performClick();
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag(CommunityChatFragment.TAG) != null);
        advance(100);
        // The chat fragment found under CommunityChatFragment.TAG must show the panic's community,
        // Oak Street.
        assertTrue(texts(tab.getChildFragmentManager().findFragmentByTag(CommunityChatFragment.TAG).getView()).contains("Oak Street"));
    }

    /** The map keeps one marker per member in panic while panics end and begin between polls. */
    @Test
    public void mapFollowsMembersAsPanicsEndAndBegin() {
        Store.Client carl = client("821110004", "Carl Fourth");
        // Carl belongs only to Elm Close, so the map has to merge panics from more than one
        // community.
        String elm = backend.addCommunity(me.id, "Elm Close", carl.id);
        backend.raiseCommunityPanic(ann.id, oak, -26.1, 28.1);
        backend.raiseCommunityPanic(bob.id, oak, -26.3, 28.2);
        openTab();
        waitFor(() -> memberMarkers().equals(new HashSet<>(Arrays.asList("Ann Other", "Bob Third"))));

        // Changing status on the stored record ends Ann's panic without any app call; only the
        // next poll can show it.
        backend.lastPanic(ann.id).status = "2";
        nextMemberPoll();
        waitFor(() -> memberMarkers().equals(Collections.singleton("Bob Third")));
        backend.raiseCommunityPanic(carl.id, elm, -26.4, 28.3);
        nextMemberPoll();
        // Only the count is checked while Bob and Carl are both shown; the set comparison at the
        // end checks the names.
        waitFor(() -> memberMarkers().size() == 2);
        backend.lastPanic(bob.id).status = "2";
        nextMemberPoll();
        waitFor(() -> memberMarkers().size() == 1);
        assertEquals(Collections.singleton("Carl Fourth"), memberMarkers());
    }

    /** A member's panic named by a push (the Home route posts its panic id) opens that member's dialog. */
    @Test
    public void pushedPanicOpensMemberDialog() {
        String panicId = backend.raiseCommunityPanic(bob.id, oak, -26.3, 28.2);
        // The sticky LabelHolder with the panic id is posted before the tab exists, so the tab
        // receives it when it registers.
        EventBus.getDefault().postSticky(new LabelHolder(panicId));
        openTab();
        // a progress dialog shows while the member is looked up, then the member's dialog
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.spPanickedGroups) != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Bob Third"));
        // The sticky event must be removed once handled, otherwise opening the tab again would
        // show the dialog a second time.
        assertEquals(null, EventBus.getDefault().getStickyEvent(LabelHolder.class));
    }
}
