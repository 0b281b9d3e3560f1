/*
 * Exercises the Overwatch communities through OverwatchActivity against a test backend. It covers
 * the list with its search and paging, creating and renaming, the member picker, admin and member
 * rights, the picture, leaving and deleting, the chat page, and recreation of the activity. setUp
 * signs in one user and adds two other clients. Each test adds communities on the backend, opens
 * the screen, acts on views, and waits for the screen and the backend's Store records to change.
 * Fragments are found by class through nested fragment managers and rows by their text, and
 * tearDown destroys the activity so it stops reacting to events in later tests.
 */
package ca.lantarix.b2b.user.ui.overwatch;

import static ca.lantarix.b2b.user.TestSupport.advance;
import static ca.lantarix.b2b.user.TestSupport.texts;
import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.ui.common.contactselect.SelectContactsFragment;
import ca.lantarix.b2b.user.ui.overwatch.community.AddEditCommunityFragment;
import ca.lantarix.b2b.user.ui.overwatch.community2.CommunityFragment;
import ca.lantarix.b2b.user.ui.overwatch.communitychat.CommunityChatFragment;

import backend.Backend;
import backend.Store;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The communities list, add and rename, the community screen and the member picker. */
@RunWith(RobolectricTestRunner.class)
public class CommunitiesTest {
    private Backend backend;
    private Store.Client me;
    private Store.Client ann;
    private Store.Client bob;
    /**
     * Kept so that tearDown can close the activity and tests can recreate it; stays null until a
     * test opens a screen.
     */
    private ActivityController<OverwatchActivity> controller;
    /**
     * Replaced after a recreate, because the controller then holds a new instance.
     */
    private OverwatchActivity activity;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // me is the signed-in user, while ann and bob are other clients used as members.
        me = TestSupport.signIn(backend, "821110001", "Me Myself");
        ann = client("821110002", "Ann Other");
        bob = client("821110003", "Bob Third");
    }

    /** Closes the screens, so that they stop listening to the app's events. */
    @After
    public void tearDown() {
        // Only an opened screen is torn down; the full pause, stop and destroy sequence lets the
        // activity unregister its listeners.
        if (controller != null) controller.pause().stop().destroy();
    }

    private Store.Client client(String mobile, String name) {
        // Every client shares the same dial code and password, and the email is derived from the
        // mobile.
        backend.addClient(TestSupport.DIAL_CODE, mobile, TestSupport.PASSWORD, name, mobile + "@mail.test");
        return backend.findClient(mobile);
    }

    /** Opens the communities list as the Overwatch tab's button does and waits for a row. */
    private void openList(String row) {
        // setup() creates, starts and resumes the activity; the 1000 ms advance lets the first
        // load run before the wait for the row.
        controller = Robolectric.buildActivity(OverwatchActivity.class).setup();
        activity = controller.get();
        advance(1000);
        waitFor(() -> shows(row));
    }

    private boolean shows(String text) {
        // Collects the texts of the whole window, so it sees any fragment that is on screen.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** The shown fragment of this class, searched through every fragment manager. */
    private <T extends Fragment> T find(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Searches depth-first through each fragment and then its children; a matching fragment
        // that is not added is skipped, but its children are still searched, and null is returned
        // when none is found, which callers poll on.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Clicks the row (or the view with this id inside it) whose texts include the given text. */
    private static void clickRow(View list, String text, int id) {
        ViewGroup group = (ViewGroup) list;
        // Searches only the rows attached as children, so a row scrolled off the RecyclerView is
        // not found.
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            if (texts(row).contains(text)) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        // Lists the texts present, so a failure shows what was on screen.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private CommunityFragment openCommunity(String name, String member) {
        openList(name);
        // Tapping the avatar opens the community screen, while tapping the row itself opens the
        // chat, as chatsWithCommunity shows.
        clickRow(activity.findViewById(R.id.rvCommunities), name, R.id.flCommunityAvatar);
        // Waits until the screen shows a member name, so its member list has loaded.
        waitFor(() -> find(CommunityFragment.class) != null && texts(find(CommunityFragment.class).getView()).contains(member));
        return find(CommunityFragment.class);
    }

    private static void chooseMenuItem(int index) throws Exception {
        // Calls the item's own invoke method by reflection, since MenuItem declares none, to run
        // the click as the menu would; the index counts from 0 in menu order.
        Object item = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(index);
        item.getClass().getMethod("invoke").invoke(item);
    }

    private static AlertDialog latestAlert() {
        // Casts the latest dialog to the AppCompat AlertDialog, so any other dialog type throws
        // here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // Presses the positive button and gives the resulting work 100 ms of looper time.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
    }

    /** The list shows the user's communities and no others; the search narrows it. */
    @Test
    public void listsAndSearchesCommunities() {
        // The third community belongs only to ann, so it must not appear in the user's list.
        backend.addCommunity(me.id, "Oak Street", ann.id);
        backend.addCommunity(me.id, "River Park");
        backend.addCommunity(ann.id, "Not Mine");
        openList("River Park");
        assertTrue(shows("Oak Street"));
        assertFalse(shows("Not Mine"));

        ((EditText) activity.findViewById(R.id.etSearch)).setText("river");
        advance(200);
        waitFor(() -> !shows("Oak Street") && shows("River Park"));
    }

    /** "+" creates a community with the user as admin and opens it; its edit button renames it. */
    @Test
    public void createsAndRenamesCommunity() {
        backend.addCommunity(me.id, "Oak Street");
        openList("Oak Street");
        // The "+" button opens AddEditCommunityFragment under the add title.
        activity.findViewById(R.id.ibtAdd).performClick();
        advance(100);
        View form = find(AddEditCommunityFragment.class).getView();
        assertTrue(texts(form).contains(activity.getString(R.string.label_add_community)));
        ((EditText) form.findViewById(R.id.etCommunityName)).setText("Hill Watch");
        form.findViewById(R.id.btSubmit).performClick();
        // Submitting opens the new community's screen, which lists the creator as a member.
        waitFor(() -> find(CommunityFragment.class) != null && texts(find(CommunityFragment.class).getView()).contains("Me Myself"));
        Store.Community created = backend.findCommunity("Hill Watch");
        // The creator is stored as an admin member.
        assertTrue(created.member(me.id).admin);
        assertTrue(shows("Hill Watch"));

        CommunityFragment screen = find(CommunityFragment.class);
        // The edit button reopens the same form, prefilled with the current name.
        screen.getView().findViewById(R.id.ibtEdit).performClick();
        advance(100);
        form = find(AddEditCommunityFragment.class).getView();
        assertEquals("Hill Watch", ((EditText) form.findViewById(R.id.etCommunityName)).getText().toString());
        ((EditText) form.findViewById(R.id.etCommunityName)).setText("Hill Watch East");
        form.findViewById(R.id.btSubmit).performClick();
        // Both the backend record and the screen's title must change to the new name.
        waitFor(() -> "Hill Watch East".equals(created.name));
        waitFor(() -> ((TextView) screen.getView().findViewById(R.id.tvCommunityName)).getText().toString().equals("Hill Watch East"));
        // Back returns to the list, which must show the renamed community.
        screen.getView().findViewById(R.id.ibtBack).performClick();
        waitFor(() -> shows("Hill Watch East"));
    }

    /** The picker lists synced contacts that are not members yet; the search narrows it; the pick joins. */
    @Test
    public void picksContactsToAddAsMembers() {
        String group = backend.addCommunity(me.id, "Oak Street", ann.id);
        Store.Client carl = client("821110004", "Carl Fourth");
        // Each client is stored in the local contact database as a synced contact of the signed-in
        // user, linked to that client's id; the contact id is the mobile read as a number, for
        // example 821110004.
        for (Store.Client c : new Store.Client[]{ann, bob, carl}) {
            Contact contact = new Contact();
            contact.id = Long.parseLong(c.mobile);
            contact.setFullName(c.fname);
            contact.setDialCode(TestSupport.DIAL_CODE);
            contact.setNumber(c.mobile);
            contact.setCompleteNumber(TestSupport.DIAL_CODE + c.mobile);
            contact.loggedInUserId = me.id;
            contact.userId = c.id;
            contact.syncedWithServer = 1;
            App.getInstance().getDatabase().getContactDao().insertContact(contact);
        }
        CommunityFragment screen = openCommunity("Oak Street", "Ann Other");
        screen.getView().findViewById(R.id.fabAddMember).performClick();
        // Waiting for the third contact ensures that the picker's list has loaded.
        waitFor(() -> find(SelectContactsFragment.class) != null
                && texts(find(SelectContactsFragment.class).getView()).contains("Carl Fourth"));
        View picker = find(SelectContactsFragment.class).getView();
        assertTrue(texts(picker).contains("Bob Third"));
        // The existing member ann is left out, while the non-members are listed.
        assertFalse(texts(picker).contains("Ann Other"));

        ((EditText) picker.findViewById(R.id.etSearch)).setText("bob");
        // Searching for "bob" hides the third contact.
        waitFor(() -> !texts(picker).contains("Carl Fourth"));
        // Ticks the checkbox in the row rather than tapping the row.
        clickRow(picker.findViewById(R.id.rvContacts), "Bob Third", R.id.cbSelectContact);
        picker.findViewById(R.id.btContinue).performClick();
        waitFor(() -> texts(screen.getView()).contains("Bob Third"));
        assertNotNull(backend.findCommunity("Oak Street").member(bob.id));
        // Only the ticked contact joins; the third contact stays outside.
        assertNull(backend.findCommunity("Oak Street").member(carl.id));
    }

    /** The admin makes a member admin and removes another; both show on the screen and the server. */
    @Test
    public void adminManagesMembers() throws Exception {
        String group = backend.addCommunity(me.id, "Oak Street", ann.id, bob.id);
        // bob raises a panic in this community at -26.1, 28.1.
        backend.raiseCommunityPanic(bob.id, group, -26.1, 28.1);
        CommunityFragment screen = openCommunity("Oak Street", "Bob Third");
        ViewGroup members = screen.getView().findViewById(R.id.rvCommunityMembers);
        // A member in panic comes first, with the panic type.
        String first = texts(members.getChildAt(0));
        assertTrue(first, first.contains("Bob Third") && first.contains(backend.lastPanic(bob.id).typeName));
        // Tapping a member row opens a popup menu for the admin; item 0 makes the member admin and
        // item 1 removes them.
        clickRow(members, "Bob Third", 0);
        chooseMenuItem(0);
        Store.Community community = backend.findCommunity("Oak Street");
        waitFor(() -> community.member(bob.id).admin);

        clickRow(members, "Ann Other", 0);
        chooseMenuItem(1);
        waitFor(() -> !texts(members).contains("Ann Other"));
        assertNull(community.member(ann.id));
        // Three members (the user, ann and bob) minus the one removed.
        assertEquals(3 - 1, community.members.size());
    }

    /** A member who is not an admin gets no admin controls and no member menu, and may leave. */
    @Test
    public void memberWithoutAdminRightsMayOnlyLeave() throws Exception {
        String group = backend.addCommunity(ann.id, "Oak Street", me.id, bob.id);
        CommunityFragment screen = openCommunity("Oak Street", "Bob Third");
        View view = screen.getView();
        // The edit button is INVISIBLE and the add-member button is not shown.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.ibtEdit).getVisibility());
        assertFalse(view.findViewById(R.id.fabAddMember).isShown());
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        clickRow(view.findViewById(R.id.rvCommunityMembers), "Bob Third", 0);
        // The latest popup menu is unchanged, so tapping a member opened no menu.
        assertEquals(before, ShadowPopupMenu.getLatestPopupMenu());

        view.findViewById(R.id.ibtOptions).performClick();
        // The options menu has a single item, leave, which the test then confirms.
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        chooseMenuItem(0);
        confirm();
        // The user's membership is gone from the server and the community from the list, while the
        // other member remains.
        waitFor(() -> backend.findCommunity("Oak Street").member(me.id) == null);
        waitFor(() -> !shows("Oak Street"));
        assertNotNull(backend.findCommunity("Oak Street").member(bob.id));
    }

    /** Any member changes the community picture with one from the gallery. */
    @Test
    public void memberChangesPicture() throws Exception {
        backend.addCommunity(ann.id, "Oak Street", me.id);
        CommunityFragment screen = openCommunity("Oak Street", "Ann Other");
        // Storage permission is granted up front, so no permission request interrupts the flow.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.getView().findViewById(R.id.fabChangeAvatar).performClick();
        // After the prompt is confirmed, the gallery pick is the next activity started for a
        // result, and the test returns a picture Uri as its result.
        confirm();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.picture()));
        // The upload is complete once the server's picture field is non-empty.
        waitFor(() -> !backend.findCommunity("Oak Street").picture.isEmpty());
    }

    /** The last admin cannot leave (the server keeps the membership) but may delete the community. */
    @Test
    public void lastAdminCannotLeaveButMayDelete() throws Exception {
        backend.addCommunity(me.id, "Oak Street", ann.id);
        CommunityFragment screen = openCommunity("Oak Street", "Ann Other");
        // In the options menu, item 0 is leave and item 1 is delete.
        screen.getView().findViewById(R.id.ibtOptions).performClick();
        chooseMenuItem(0);
        confirm();
        // Leaving as the only admin shows a second alert with the only-admin error, and the
        // membership stays.
        assertTrue(texts(latestAlert().getWindow().getDecorView())
                .contains(activity.getString(R.string.msg_remove_member_only_one_admin_error)));
        // Dismisses the error alert.
        confirm();
        assertNotNull(backend.findCommunity("Oak Street").member(me.id));

        screen.getView().findViewById(R.id.ibtOptions).performClick();
        chooseMenuItem(1);
        confirm();
        waitFor(() -> backend.findCommunity("Oak Street") == null);
        waitFor(() -> !shows("Oak Street"));
    }

    /** A row opens the community chat page (its unread badge clears); the page's attachment button uploads a picture. */
    @Test
    public void chatsWithCommunity() throws Exception {
        String group = backend.addCommunity(me.id, "Oak Street", ann.id);
        // One unread message from ann makes the list's badge show 1.
        backend.postChatMessage("community", group, ann.id, "Anyone home?");
        openList("Oak Street");
        View unread = activity.findViewById(R.id.tvUnreadCount);
        assertEquals("1", ((TextView) unread).getText().toString());
        // Tapping the row itself opens the chat page rather than the community screen.
        clickRow(activity.findViewById(R.id.rvCommunities), "Oak Street", 0);
        waitFor(() -> find(CommunityChatFragment.class) != null);
        CommunityChatFragment chat = find(CommunityChatFragment.class);
        advance(100);
        assertTrue(texts(chat.getView()).contains("Oak Street"));
        assertTrue(texts(chat.getView()).contains("Ann Other"));
        String page = Shadows.shadowOf((WebView) chat.getView().findViewById(R.id.wvChat)).getLastLoadedUrl();
        // The chat is a WebView whose URL names the community chat path and carries the group id.
        assertTrue(page, page.contains("community/communitygroupChat") && page.contains("community_group_id=" + group));
        assertFalse(unread.isShown());

        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // handleClick("attach") is the page's attachment action; the positive button of the choice
        // dialog picks from the gallery.
        chat.handleClick("attach");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.picture()));
        // The backend log then holds ann's message and the user's, the second starting with the
        // user's name and a link.
        waitFor(() -> backend.chatLog("community", group, me.id).size() == 2);
        assertTrue(backend.chatLog("community", group, me.id).get(1).startsWith("Me Myself: http"));
    }

    /** Turned after the community it was opened on was closed, the screen does not open it again. */
    @Test
    public void recreatedScreenDoesNotReopenCommunity() {
        String group = backend.addCommunity(me.id, "Oak Street", ann.id);
        // Launching with target 8 and a group_id opens that community's screen directly.
        controller = Robolectric.buildActivity(OverwatchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OverwatchActivity.class).putExtra("target", 8).putExtra("group_id", group)).setup();
        activity = controller.get();
        waitFor(() -> find(CommunityFragment.class) != null && texts(find(CommunityFragment.class).getView()).contains("Ann Other"));
        find(CommunityFragment.class).getView().findViewById(R.id.ibtBack).performClick();
        advance(100);
        assertNull(find(CommunityFragment.class));

        // After recreate, the activity must not use its launch extras to reopen the screen that
        // was already closed.
        activity = controller.recreate().get();
        advance(1000);
        assertNull(find(CommunityFragment.class));
        waitFor(() -> shows("Oak Street"));
    }

    /** The page's attachment button, pressed on the page's own thread, takes a photo; confirmed after the screen was recreated, it is sent. */
    @Test
    public void chatSendsPhotoTakenWhileScreenRecreated() throws Exception {
        String group = backend.addCommunity(me.id, "Oak Street", ann.id);
        openList("Oak Street");
        clickRow(activity.findViewById(R.id.rvCommunities), "Oak Street", 0);
        waitFor(() -> find(CommunityChatFragment.class) != null);
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CommunityChatFragment chat = find(CommunityChatFragment.class);
        // Calls handleClick from a thread other than the main one and joins it; the advance then
        // runs any work it posted to the main thread.
        Thread page = new Thread(() -> chat.handleClick("attach"));
        page.start();
        page.join();
        advance(100);
        // The neutral button of the choice dialog starts the camera with an EXTRA_OUTPUT Uri.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        advance(100);
        ShadowActivity.IntentForResult shot = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the shot to the file behind the Uri (under the provider's "root" path).
        Files.copy(Paths.get(TestSupport.picture().getPath()), Paths.get(output.getPath().replaceFirst("^/root", "")),
                StandardCopyOption.REPLACE_EXISTING);

        // The activity is recreated before the result comes back, so the result reaches the new
        // instance by its request code, with no data intent because the photo is already in the
        // output file.
        activity = controller.recreate().get();
        advance(100);
        Shadows.shadowOf(activity).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        // Exactly one message, the photo link, reaches the server.
        waitFor(() -> backend.chatLog("community", group, me.id).size() == 1);
        assertTrue(backend.chatLog("community", group, me.id).get(0).startsWith("Me Myself: http"));
    }

    /** The list loads 20 communities a page and the next page when scrolled to its end. */
    @Test
    public void pagesThroughLongList() {
        // Adds 21 communities, one more than a page; openList waits for "Group 21", which must be
        // on the first page.
        for (int i = 1; i <= 21; i++) backend.addCommunity(me.id, "Group " + i);
        openList("Group 21");
        RecyclerView list = activity.findViewById(R.id.rvCommunities);
        // The first page holds 20 rows; scrolling to the last loaded row, index 19, loads the next
        // page with the 21st.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    /** Offline, the add form sends nothing and says so. */
    @Test
    public void addFormSendsNothingOffline() {
        backend.addCommunity(me.id, "Oak Street");
        openList("Oak Street");
        activity.findViewById(R.id.ibtAdd).performClick();
        advance(100);
        View form = find(AddEditCommunityFragment.class).getView();
        ((EditText) form.findViewById(R.id.etCommunityName)).setText("Hill Watch");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, submitting shows the internet message and creates no community.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        form.findViewById(R.id.btSubmit).performClick();
        advance(1000);
        assertEquals(activity.getString(R.string.msg_internet_issue), ShadowToast.getTextOfLatestToast());
        assertNull(backend.findCommunity("Hill Watch"));
    }
}
