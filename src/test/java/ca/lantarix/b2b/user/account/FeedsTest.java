/*
 * Tests the notification feed against backend feeds: pages of 20 loaded as the list scrolls,
 * filtering by recipient, a tapped row opening its detail, and the detail's picture opening a
 * preview. Another test opens the feed as from a notification, where the newest feed opens by
 * itself once and not again after the activity is recreated.
 */
package ca.lantarix.b2b.user.account;

import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.feeds.FeedDetailFragment;
import ca.lantarix.b2b.user.feeds.FeedsFragment;
import ca.lantarix.b2b.user.ui.common.ImagePreviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The paged notification feed, and a notification's detail and its picture. */
public class FeedsTest extends AccountTest {

    /** The feed, as Home's feed button opens it. */
    private FeedsFragment openFeeds() {
        // The feed is reached from Home's own fragment, so the feed button is looked up in Home's
        // view.
        openHome();
        Fragment home = host.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        FeedsFragment feeds = tapTo(home, R.id.ibtFeeds, FeedsFragment.class);
        settle();
        return feeds;
    }

    private static int rows(FeedsFragment feeds) {
        // Counts the adapter's rows, not the views shown on screen.
        return ((RecyclerView) feeds.getView().findViewById(R.id.rvFeeds)).getAdapter().getItemCount();
    }

    @Test
    public void listsTheFeedPageByPageAndShowsADetailWithItsPicture() {
        // Even numbers go to this client and odd ones carry no recipient; all 24 count for this
        // client, since the test expects 25 rows with the road notice.
        for (int i = 1; i <= 24; i++) backend.addFeed(i % 2 == 0 ? client.id : null, "Notice " + i, "Text of notice " + i);
        backend.addFeed(client.id, "Road closed", "Main Road is closed tonight.", "http://127.0.0.1:1/road.jpg");
        // A feed addressed to another client must never show.
        backend.addFeed("someone-else", "Not for you", "Hidden");
        FeedsFragment feeds = openFeeds();
        // The first page holds 20 of the 25 feeds.
        waitFor(() -> rows(feeds) == 20);
        RecyclerView list = feeds.getView().findViewById(R.id.rvFeeds);
        // The road notice was added last and is listed first, right under the title.
        assertTrue(seen(feeds).startsWith("Notifications\nRoad closed\nMain Road is closed tonight.\n"));

        // Reaching the last loaded row, position 19, makes the list ask for the next page; 25 rows
        // means the remaining 5 arrived.
        list.scrollToPosition(19);
        settle();
        waitFor(() -> rows(feeds) == 25);
        assertFalse(seen(feeds).contains("Not for you"));

        list.scrollToPosition(0);
        settle();
        // Row 0 is the road notice, the one with an attachment.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        FeedDetailFragment detail = shown(feeds.getChildFragmentManager(), FeedDetailFragment.class);
        assertEquals("Road closed", text(detail, R.id.tvSubject));
        assertEquals("Main Road is closed tonight.", text(detail, R.id.tvBody));
        // The attachment image view opens the preview when tapped.
        assertNotNull(tapTo(detail, R.id.ivAttachment, ImagePreviewFragment.class));
    }

    @Test
    public void anEmptyFeedSaysSo() {
        FeedsFragment feeds = openFeeds();
        // The empty-state view becomes visible only after the load ends with no rows.
        waitFor(() -> feeds.getView().findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        assertTrue(seen(feeds).contains("No notifications yet"));
    }

    @Test
    public void openedFromANotificationTheNewestFeedShowsOnce() {
        backend.addFeed(client.id, "Older", "First notice");
        backend.addFeed(client.id, "Newest", "Second notice");
        // A bare AppCompat activity hosts the feed, so nothing from Home interferes.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The argument set to true makes the feed open its newest entry by itself.
        FeedsFragment.show(controller.get().getSupportFragmentManager(), FeedsFragment.createArguments(true));
        settle();
        FeedsFragment feeds = shown(controller.get().getSupportFragmentManager(), FeedsFragment.class);
        // The detail opens only after the feed is loaded from the backend.
        waitFor(() -> shown(feeds.getChildFragmentManager(), FeedDetailFragment.class) != null);
        FeedDetailFragment detail = shown(feeds.getChildFragmentManager(), FeedDetailFragment.class);
        assertEquals("Newest", text(detail, R.id.tvSubject));
        tap(detail, R.id.ibtBack);

        // the screen made again (e.g. turned) reloads the feed without opening it a second time
        controller.recreate();
        settle();
        FeedsFragment again = shown(controller.get().getSupportFragmentManager(), FeedsFragment.class);
        // Both feeds load again, yet the detail must not open a second time.
        waitFor(() -> rows(again) == 2);
        settle();
        assertNull(shown(again.getChildFragmentManager(), FeedDetailFragment.class));
    }
}
