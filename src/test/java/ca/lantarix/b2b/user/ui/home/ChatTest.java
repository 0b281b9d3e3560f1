/*
 * Exercises the chat screens reached from HomeActivity: the control-room chat tab, the guard
 * profile and guard chat once a guard arrives, and the panic chat opened with launch type 5. Each
 * chat is a WebView page whose loaded URL the tests inspect. Attachments start from the page's
 * JavaScript bridge and the attachment dialog, and what was sent is read back from the backend's
 * chat log. The helpers raise the WebView's own events by hand, such as a bridge call on another
 * thread or a load error, and HomeScreens supplies the home screens, dialogs and panics.
 */
package ca.lantarix.b2b.user.ui.home;

import static ca.lantarix.b2b.user.ui.home.HomeScreens.find;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.guardArrives;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.pick;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.press;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.raisePanic;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.chat.GuardChatFragment;
import ca.lantarix.b2b.user.chat.GuardProfileFragment;
import ca.lantarix.b2b.user.fragment.WebPageFragment;
import ca.lantarix.b2b.user.ui.common.ImagePreviewFragment;

import backend.Backend;
import backend.Store;

import com.yinglan.alphatabs.AlphaTabsIndicator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Control-room chat and image preview, guard profile, guard chat, panic chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * A new backend per test, so chat logs and panics never carry over.
     */
    private Backend backend;
    private Store.Client client;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // HomeScreens signs in a client, and its id appears in every chat URL and chat log lookup.
        client = HomeScreens.signedIn(backend);
        // Granted up front so attaching, downloading and calling skip the permission request,
        // except where a test denies one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Every view these tests read by id is a TextView, so the cast holds.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String url(View root) {
        // The last URL loaded into the chat's WebView, as recorded by the shadow.
        return shadowOf((WebView) root.findViewById(IdRes.wvChat)).getLastLoadedUrl();
    }

    /** The page's "Attach" button calls Android.handleClick, on the bridge's own thread as a WebView does. */
    private static void tapAttach(View root) throws Exception {
        // The object the page registered under the name "Android". Its method is found by
        // reflection because its type is not used here.
        Object bridge = shadowOf((WebView) root.findViewById(IdRes.wvChat)).getJavascriptInterface("Android");
        FutureTask<Object> call = new FutureTask<>(() ->
                bridge.getClass().getMethod("handleClick", String.class).invoke(bridge, "attachment"));
        new Thread(call).start();
        // get waits for the bridge call and rethrows any failure from it, wrapped in
        // ExecutionException.
        call.get();
        // The bridge hands work to the main thread, so the dialog appears only after that runs.
        TestSupport.waitFor(() -> showing("attachment"));
    }

    /** The user taps Attach and picks Gallery and a picture. */
    private static void attachPicture(View root, HomeActivity home) throws Exception {
        tapAttach(root);
        // The positive button chooses Gallery.
        press(DialogInterface.BUTTON_POSITIVE);
        pick(home, TestSupport.picture());
    }

    /** The user taps Attach and picks Camera, which saves a picture where asked; answers the request code. */
    private static int takePhoto(View root, HomeActivity home) throws Exception {
        tapAttach(root);
        // The neutral button chooses Camera, which starts an activity for a result.
        press(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // The camera is told to save into this content Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's provider shares files under "root", as /root/<path>.
        File shot = new File(output.getPath().substring("/root".length()));
        // Writes the picture where the camera would have saved it, so the app finds a real file
        // once the result arrives.
        Files.copy(Paths.get(TestSupport.picture().getPath()), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The caller needs the request code to deliver the result after the activity has been
        // recreated.
        return camera.requestCode;
    }

    /** The page's load fails: the page itself, or (not mainFrame) one of its images. */
    private static void loadFails(View root, boolean mainFrame) {
        WebView page = root.findViewById(IdRes.wvChat);
        // Only the URL and whether the request is for the main frame vary. The other fields are
        // fixed answers for a plain GET.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                // A failed image is reported under a URL below the page's own, so the client can
                // tell it from the page.
                return Uri.parse(mainFrame ? url(root) : url(root) + "/picture.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        // Calls the WebView's installed client directly, as the WebView would on a failed load.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // Advances 600 ms so that any delayed handling of the error has run before the caller
        // checks views.
        TestSupport.advance(600);
    }

    /** A failed image of the page leaves the page shown. */
    private static void anImageFailsAndThePageStays(View root) {
        // The error layout stays hidden after a failed image; only a failed main frame shows it.
        loadFails(root, false);
        assertEquals(View.VISIBLE, root.findViewById(IdRes.wvChat).getVisibility());
        assertEquals(View.GONE, root.findViewById(IdRes.webPageErrorLayout).getVisibility());
    }

    @Test
    public void controlRoomChatTabShowsTheRoomItsPageAndSendsPictures() throws Exception {
        // Launch type 0 opens home without arguments; tab 1 of atiHome is the control-room chat.
        HomeActivity home = HomeScreens.home(0, null);
        ((AlphaTabsIndicator) home.findViewById(IdRes.atiHome)).getTabView(1).performClick();
        // The subtitle fills only after the room's details load, so the wait covers that request
        // too.
        TestSupport.waitFor(() -> HomeScreens.tab(home) instanceof ChatFragment
                && "+27110000000".equals(text(home.getWindow().getDecorView(), IdRes.tvSubtitle)));
        View root = HomeScreens.tab(home).getView();
        assertEquals("Control room chat", text(root, IdRes.tvCustomToolbar));
        assertEquals("Control room", text(root, IdRes.tvTitle));
        assertTrue(url(root).contains("chat/clientWithControlRoomChat?"));
        // The page URL carries user_id=1 along with the signed-in client's id.
        assertTrue(url(root).contains("user_id=1") && url(root).contains("client_id=" + client.id));

        anImageFailsAndThePageStays(root);

        attachPicture(root, home);
        // Sending the picture leaves one line in the control-room log for room 1 and this client.
        TestSupport.waitFor(() -> backend.chatLog("controlroom", "1", client.id).size() == 1);
        String line = backend.chatLog("controlroom", "1", client.id).get(0);
        // A log line reads "<sender>: <message>", so for "a: b" the picture URL is "b".
        String picture = line.substring(line.indexOf(": ") + 2);
        assertTrue(picture.contains("chat_attachment/"));

        ((ChatFragment) HomeScreens.tab(home)).handleimageClick(picture);
        // Gives the fragment transaction time to run before the preview is looked up.
        TestSupport.advance(100);
        ImagePreviewFragment preview = find(HomeScreens.tab(home).getChildFragmentManager(), ImagePreviewFragment.class);
        View shown = preview.getView();
        assertEquals("Attachment", text(shown, IdRes.tvCustomToolbar));
        TestSupport.waitFor(() -> shown.findViewById(IdRes.ibtDownload).getVisibility() == View.VISIBLE);
        // Denied so that the download click must ask for the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown.findViewById(IdRes.ibtDownload).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants and then delivers the answer, under the request code the activity used, as the
        // system would.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Downloading the attachment…", ShadowToast.getTextOfLatestToast());
        // One request was handed to DownloadManager once the permission arrived.
        assertEquals(1, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void theControlRoomChatLeftBeforeTheRoomAnswersIsFilledOnReturn() {
        ActivityController<HomeActivity> controller = HomeScreens.controller(0, null);
        HomeActivity home = controller.get();
        ((AlphaTabsIndicator) home.findViewById(IdRes.atiHome)).getTabView(1).performClick();
        // Runs the tab's transaction now, so the chat fragment exists before the activity stops
        // and its room request is still unanswered.
        home.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop();

        // On return the chat fills the room in, even though the first answer came while the
        // activity was stopped.
        controller.start().resume();
        View root = HomeScreens.tab(home).getView();
        TestSupport.waitFor(() -> "+27110000000".equals(text(root, IdRes.tvSubtitle)));
        assertTrue(url(root).contains("chat/clientWithControlRoomChat?"));
    }

    @Test
    public void guardProfileShowsTheGuardAndOffersChatsAndTracking() {
        HomeActivity home = HomeScreens.home(0, null);
        Store.Panic panic = raisePanic(backend, client, home);
        String guardId = guardArrives(backend, panic, home);
        // One message from the guard makes the profile's unread count 1.
        backend.postChatMessage("guard", guardId, client.id, "On my way");

        // Tapping the guard's avatar on home opens the profile as a fragment of the activity.
        home.findViewById(IdRes.civGuardAvatar).performClick();
        TestSupport.advance(100);
        GuardProfileFragment profile = find(home.getSupportFragmentManager(), GuardProfileFragment.class);
        View root = profile.getView();
        TestSupport.waitFor(() -> text(root, IdRes.tvFullName).equals("Sipho Dlamini"));
        assertEquals("+27820000021", text(root, IdRes.tvMobileNumber));
        assertEquals("1", text(root, IdRes.tvUnreadCount));

        root.findViewById(IdRes.ivChatBtn).performClick();
        // The chat button offers a choice between the panic chat and the guard chat.
        assertTrue(showing("Panic chat") && showing("Guard chat"));
        HomeScreens.dialog().findViewById(IdRes.tvGuardChatBtn).performClick();
        TestSupport.advance(100);
        // The guard chat opens inside the profile's child manager.
        assertNotNull(find(profile.getChildFragmentManager(), GuardChatFragment.class));

        root.findViewById(IdRes.ibtTrackGuard).performClick();
        TestSupport.advance(100);
        WebPageFragment tracking = find(profile.getChildFragmentManager(), WebPageFragment.class);
        // Tracking the guard is a web page; its URL is passed in the fragment's "web_url"
        // argument.
        String page = tracking.getArguments().getString("web_url");
        assertTrue(page.contains("guards/trackGuard?") && page.contains("guard_id=" + guardId));

        root.findViewById(IdRes.ivCallGaurdBtn).performClick();
        // Calling the guard starts a dial intent with a tel: Uri built from the guard's number.
        assertEquals("tel:+27820000021", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void guardChatFromHomeShowsTheGuardAndItsPageAndSendsPictures() throws Exception {
        HomeActivity home = HomeScreens.home(0, null);
        Store.Panic panic = raisePanic(backend, client, home);
        String guardId = guardArrives(backend, panic, home);

        // This button on home opens the guard chat in the activity's own manager, not in the
        // profile's.
        home.findViewById(IdRes.ivChatWithGuardBtn).performClick();
        TestSupport.advance(100);
        Fragment chat = find(home.getSupportFragmentManager(), GuardChatFragment.class);
        View root = chat.getView();
        assertEquals("Guard chat", text(root, IdRes.tvCustomToolbar));
        assertEquals("Sipho Dlamini", text(root, IdRes.tvTitle));
        assertEquals("+27820000021", text(root, IdRes.tvSubtitle));
        assertTrue(url(root).contains("chat/clientWithGuardChat?") && url(root).contains("guard_id=" + guardId));

        root.findViewById(IdRes.ivPhoneCallBtn).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals("tel:+27820000021", call.getDataString());

        anImageFailsAndThePageStays(root);
        attachPicture(root, home);
        TestSupport.waitFor(() -> backend.chatLog("guard", guardId, client.id).size() == 1);
    }

    @Test
    public void panicChatFromANotificationSendsPicturesAndRetriesAFailedPage() throws Exception {
        // The panic is raised on one home screen; a second home screen then opens on its chat, as
        // a notification would.
        Store.Panic panic = raisePanic(backend, client, HomeScreens.home(0, null));
        // Launch type 5 with ChatFragment's arguments opens the panic chat directly.
        HomeActivity home = HomeScreens.home(5, ca.lantarix.b2b.user.chat.ChatFragment.createArguments(panic.id));
        Fragment chat = find(home.getSupportFragmentManager(), ca.lantarix.b2b.user.chat.ChatFragment.class);
        View root = chat.getView();
        assertEquals("Panic chat", text(root, IdRes.tvCustomToolbar));
        assertTrue(url(root).contains("chat/clientWithPanicChat?") && url(root).contains("panic_id=" + panic.id));

        attachPicture(root, home);
        TestSupport.waitFor(() -> backend.chatLog("panic", panic.id, client.id).size() == 1);

        anImageFailsAndThePageStays(root);
        // A failed main frame swaps the page for the error layout.
        loadFails(root, true);
        WebView page = root.findViewById(IdRes.wvChat);
        assertEquals(View.VISIBLE, root.findViewById(IdRes.webPageErrorLayout).getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        // Retry reloads the page, and after the delay the page is shown again with the error
        // hidden.
        root.findViewById(IdRes.btRetry).performClick();
        TestSupport.advance(600);
        assertEquals(View.GONE, root.findViewById(IdRes.webPageErrorLayout).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void photosTakenWhileThePanicAndGuardChatsAreRecreatedAreSent() throws Exception {
        // The camera needs this permission before the photo intent is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Store.Panic panic = raisePanic(backend, client, HomeScreens.home(0, null));
        // The guard is assigned straight on the backend, so home is never told; the guard chat is
        // opened by hand below.
        String guardId = backend.assignGuard(panic.id);
        ActivityController<HomeActivity> controller =
                HomeScreens.controller(5, ca.lantarix.b2b.user.chat.ChatFragment.createArguments(panic.id));
        HomeActivity home = controller.get();
        // Shows the guard chat on top of the panic chat. The trailing -1 and empty string are
        // passed as they stand.
        GuardChatFragment.show(home.getSupportFragmentManager(),
                GuardChatFragment.createArguments(guardId, "Sipho Dlamini", "+27820000021", "", -1));
        TestSupport.advance(100);
        // Both photos are taken before the recreate, so both results arrive at the new activity.
        int panicPhoto = takePhoto(find(home.getSupportFragmentManager(), ca.lantarix.b2b.user.chat.ChatFragment.class).getView(), home);
        int guardPhoto = takePhoto(find(home.getSupportFragmentManager(), GuardChatFragment.class).getView(), home);

        // Recreate destroys the activity and its fragments and builds new ones from saved state.
        controller.recreate();
        // Each result is delivered with the request code its chat used. The wait passes only when
        // both rebuilt chats have sent their picture.
        shadowOf(controller.get()).callOnActivityResult(panicPhoto, Activity.RESULT_OK, null);
        shadowOf(controller.get()).callOnActivityResult(guardPhoto, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> backend.chatLog("panic", panic.id, client.id).size() == 1
                && backend.chatLog("guard", guardId, client.id).size() == 1);
    }
}
