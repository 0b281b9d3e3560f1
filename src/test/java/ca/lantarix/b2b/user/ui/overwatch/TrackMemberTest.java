/*
 * Starts TrackCommunityMemberActivity directly with a PanicAlert for Ann, whose panic is live in
 * the backend, and checks that the route polyline runs from the saved current location to her.
 * After the stored panic's latitude is moved and 3.1 s pass, the same Polyline object must end at
 * the new position, so the screen updates the route in place by polling the backend. Last, the
 * call button asks for CALL_PHONE; the test grants it, feeds the result back by hand, and expects
 * an ACTION_CALL intent to the member's mobile.
 */
package ca.lantarix.b2b.user.ui.overwatch;

import static ca.lantarix.b2b.user.TestSupport.advance;
import static ca.lantarix.b2b.user.TestSupport.texts;
import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.ui.common.TrackCommunityMemberActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import backend.Backend;
import backend.Store;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Tracking a member in panic: the route from the user to the member, polled; the call button. */
@RunWith(RobolectricTestRunner.class)
public class TrackMemberTest {

    @Test
    public void tracksMemberRouteAndCallsMember() {
        Backend backend = TestSupport.backend();
        Store.Client me = TestSupport.signIn(backend, "821110001", "Me Myself");
        App.getInstance().getUserPreferences().saveCurrentLocation(-26.2041, 28.0473, "South Africa", "1 Main Road", "ZA");
        backend.addClient(TestSupport.DIAL_CODE, "821110002", TestSupport.PASSWORD, "Ann Other", "ann@mail.test");
        Store.Client ann = backend.findClient("821110002");
        String oak = backend.addCommunity(me.id, "Oak Street", ann.id);
        // The backend panic is what later polls read; the PanicAlert built next carries the same
        // first position, -26.1, 28.1.
        backend.raiseCommunityPanic(ann.id, oak, -26.1, 28.1);
        PanicAlert member = new PanicAlert();
        member.clientId = ann.id;
        member.fname = ann.fname;
        // The mobile is given with its country prefix because the call intent uses this field as
        // it is, as the last assertion shows.
        member.mobile = "+27821110002";
        member.clientLat = -26.1;
        member.clientLng = 28.1;

        // The intent is built explicitly because the activity needs the community_member_obj extra
        // already in its first create.
        TrackCommunityMemberActivity activity = Robolectric.buildActivity(TrackCommunityMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrackCommunityMemberActivity.class)
                        .putExtra("community_member_obj", member)).setup().get();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Ann Other"));
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // A polyline can exist before any route is set, so the wait also needs it to be visible.
        waitFor(() -> !map.getPolylines().isEmpty() && map.getPolylines().get(0).isVisible());
        Polyline route = map.getPolylines().get(0);
        List<LatLng> points = route.getPoints();
        // The first point must match the latitude saved as the current location, -26.2041, within
        // 1e-4.
        assertEquals(-26.2041, points.get(0).latitude, 1e-4);
        assertEquals(-26.1, points.get(points.size() - 1).latitude, 1e-4);

        // The member moves on; the next poll (3.1 s later) routes to the new position.
        backend.lastPanic(ann.id).lat = -26.0;
        // 3.1 s is a little over one poll period, so exactly the next poll has run.
        advance(3100);
        // route is the polyline captured earlier; |lat + 26.0| < 1e-4 holds only when its last
        // point has moved to -26.0.
        waitFor(() -> Math.abs(route.getPoints().get(route.getPoints().size() - 1).latitude + 26.0) < 1e-4);

        activity.findViewById(R.id.ivPhoneCallBtn).performClick();
        // Robolectric records the permission request instead of showing a prompt, so the test
        // reads it back.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Granting in the shadow first makes the permission count as held when the result handler
        // runs.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not call back by itself, so the result is delivered with the same
        // request code and permissions the activity asked with.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+27821110002", call.getDataString());
    }
}
