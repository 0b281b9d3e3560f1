/*
 * Exercises TransactionActivity under Robolectric against an in-process Backend: plan upgrade,
 * downgrade and unsubscribe, the saved-card list, payment history paging, and the checkout
 * activity and broadcast receiver. Each test signs in through signedIn, seeds backend state, then
 * calls open with a launch mode, where 0 starts on TransactionHistoryFragment with its buttons and
 * 1 on the plan list, and walks the screen through helpers that find the fragment shown, its views
 * and the newest message dialog. finishCheckout and recreateThenFinishPaidCheckout build the
 * CheckoutActivity the app asked for and hand its result back. setNextCheckoutPaid decides what
 * that screen answers, while the backend decides whether a payment or card registration counts as
 * done.
 */
package ca.lantarix.b2b.user.ui.transaction;

import static ca.lantarix.b2b.user.TestSupport.advance;
import static ca.lantarix.b2b.user.TestSupport.signIn;
import static ca.lantarix.b2b.user.TestSupport.texts;
import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.creditcards.CreditCardsFragment;
import ca.lantarix.b2b.user.payment.CheckoutBroadcastReceiver;
import ca.lantarix.b2b.user.payment.model.Subscription;
import ca.lantarix.b2b.user.ui.transaction.history.PaymentHistoryFragment;

import backend.Backend;
import backend.Store;

import com.google.gson.Gson;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private Backend backend;
    private Store.Client client;
    /**
     * controller and activity are replaced together when the screen is recreated, so every helper
     * acts on the current instance.
     */
    private ActivityController<TransactionActivity> controller;
    private TransactionActivity activity;

    @Before
    public void signedIn() {
        backend = TestSupport.backend();
        client = signIn(backend, "821110001", "Ann");
    }

    @Test
    public void hubOpensSubscriptionHistoryAndCardsOnlyOnceACardIsSaved() {
        open(0);
        click(R.id.btManageSubscription);
        // A new client is on Basic, which the manage screen shows as its current plan.
        waitFor(() -> shown() instanceof ManageSubscriptionFragment && "Basic".equals(text(R.id.tvCurrentPlan)));
        back();
        assertTrue(shown() instanceof TransactionHistoryFragment);
        // No card is saved yet, so the card-management button stays hidden.
        assertEquals(View.GONE, view(R.id.btManageCreditCards).getVisibility());

        // The card is added straight to the backend; the hub only shows its button once it reloads
        // after back() returns to it.
        backend.addCard(client.id, "VISA", "1111", "01", "2031");
        click(R.id.btPaymentHistory);
        assertTrue(shown() instanceof PaymentHistoryFragment);
        back();
        waitFor(() -> view(R.id.btManageCreditCards).getVisibility() == View.VISIBLE);
        click(R.id.btManageCreditCards);
        waitFor(() -> shown() instanceof CreditCardsFragment && screen().contains("XXXX-XXXX-XXXX-1111"));
    }

    @Test
    public void upgradeTakesAFirstPaymentThenDowngradeUsesTheSavedCard() {
        open(1); // as Home's paid-service dialog starts it
        Button upgrade = planButton("Premium");
        assertEquals("Upgrade", upgrade.getText().toString());
        upgrade.performClick();
        answer("Do you want to upgrade to the Premium plan?");
        // The checkout request appears only after the app has fetched a checkout id, which
        // lastCheckoutId then reads.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        String checkoutId = backend.lastCheckoutId();
        backend.setPaymentPaid(checkoutId, "VISA", "4242", "12", "2030"); // the provider, paid with this card
        // The next CheckoutActivity built answers paid; both this and the backend's paid state are
        // needed, as aFirstPaymentStaysUnpaidUnlessTheProviderConfirmsIt shows.
        CheckoutActivity.setNextCheckoutPaid(true);
        finishCheckout();
        waitFor(() -> "Your plan has been upgraded to Premium".equals(message()));
        dismissMessage();
        waitFor(() -> "Premium".equals(text(R.id.tvCurrentPlan)));
        // The client record itself moves to plan "3", the id Premium has here.
        assertEquals("3", client.activePlan);

        Button downgrade = planButton("Standard");
        assertEquals("Downgrade", downgrade.getText().toString());
        downgrade.performClick();
        answer("Do you want to downgrade to the Standard plan?");
        // A downgrade changes only the next plan: Premium stays current and no second checkout
        // starts, since a card is already saved.
        waitFor(() -> "Standard".equals(text(R.id.tvNextPlan)));
        assertEquals("Your plan has been downgraded to Standard", message());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult()); // no second checkout
        assertEquals("Premium", text(R.id.tvCurrentPlan));
        assertEquals("2", client.nextPlan);
    }

    @Test
    public void aFirstPaymentStaysUnpaidUnlessTheProviderConfirmsIt() {
        open(1);
        planButton("Standard").performClick();
        answer("Do you want to upgrade to the Standard plan?");
        finishCheckout(); // the stand-in answers cancelled
        // A cancelled checkout shows no message at all.
        assertNull(message());

        planButton("Standard").performClick();
        answer("Do you want to upgrade to the Standard plan?");
        CheckoutActivity.setNextCheckoutPaid(true); // the checkout screen says paid, the provider did not confirm
        finishCheckout();
        waitFor(() -> "The payment was not completed".equals(message()));
        dismissMessage();

        planButton("Standard").performClick();
        answer("Do you want to upgrade to the Standard plan?");
        // RESULT_ERROR is fed straight to the activity without building a CheckoutActivity.
        shadowOf(activity).receiveResult(checkoutRequest(), CheckoutActivity.RESULT_ERROR, new Intent());
        assertEquals("The payment could not be completed", message());
        assertFalse(loading()); // a failed checkout's payment is not asked for
        dismissMessage();
        // The error path must not also send a request that ends in the server-error toast.
        assertNotEquals(activity.getString(R.string.msg_server_error), ShadowToast.getTextOfLatestToast());

        // Across the three attempts nothing was charged: the plan stays "1" and no transaction is
        // recorded.
        assertEquals("1", client.activePlan);
        assertTrue(client.transactions.isEmpty());
        assertEquals("Basic", text(R.id.tvCurrentPlan));
    }

    @Test
    public void anAsyncCheckoutIsAskedForOnlyOnceItsRedirectComes() {
        open(1);
        planButton("Premium").performClick();
        answer("Do you want to upgrade to the Premium plan?");
        Intent request = checkoutRequest();
        String checkoutId = backend.lastCheckoutId();
        // An ASYNC transaction with its resource path is a result the app must not act on yet, so
        // no progress dialog may show.
        shadowOf(activity).receiveResult(request, CheckoutActivity.RESULT_OK, new Intent()
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_TRANSACTION, new Transaction(TransactionType.ASYNC))
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/" + checkoutId + "/payment"));
        assertFalse(loading());
        backend.setPaymentPaid(checkoutId, "VISA", "4242", "12", "2030");
        // newIntent delivers the redirect carrying the checkout id to the running activity, which
        // then asks for the payment.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lantarixpay://callback?id=" + checkoutId)));
        waitFor(() -> "Your plan has been upgraded to Premium".equals(message()));
    }

    @Test
    public void aCheckoutOpenWhileTheScreenIsRecreatedStillCompletes() {
        open(1);
        planButton("Premium").performClick();
        answer("Do you want to upgrade to the Premium plan?");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        backend.setPaymentPaid(backend.lastCheckoutId(), "VISA", "4242", "12", "2030");
        recreateThenFinishPaidCheckout();
        waitFor(() -> "Your plan has been upgraded to Premium".equals(message()));
    }

    @Test
    public void aSubscriptionWithItsPlansSerializes() throws Exception {
        // A minimal subscription JSON with one plan is parsed and round-tripped through Java
        // serialization, which throws NotSerializableException if Subscription or anything it
        // holds is not serializable.
        Subscription subscription = new Gson().fromJson(
                "{\"active_plan\":\"1\",\"plan_detail\":[{\"plan_id\":\"1\",\"plan_name\":\"Basic\"}]}", Subscription.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(subscription);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy still resolves the active_plan id against plan_detail to its name.
        assertEquals("Basic", ((Subscription) copy).getActivePlanName());
    }

    @Test
    public void unsubscribeEndsTheRunningPlan() {
        open(1);
        // On Basic, the running plan's own button offers Unsubscribe.
        Button unsubscribe = planButton("Basic");
        assertEquals("Unsubscribe", unsubscribe.getText().toString());
        unsubscribe.performClick();
        answer("Do you want to unsubscribe from the Basic plan?");
        // tvNextPlan shows "-" once there is no next plan.
        waitFor(() -> "-".equals(text(R.id.tvNextPlan)));
        assertEquals("You are unsubscribed", message());
        assertEquals("Subscribe", planButton("Basic").getText().toString());
        assertFalse(client.subscriptionOn);
    }

    @Test
    public void cardsAreAddedMadeDefaultAndDeleted() {
        // Seeded before open, so the hub can show the card button on its first load.
        backend.addCard(client.id, "VISA", "1111", "01", "2031");
        open(0);
        waitFor(() -> view(R.id.btManageCreditCards).getVisibility() == View.VISIBLE);
        click(R.id.btManageCreditCards);
        waitFor(() -> cards() == 1);

        click(R.id.ibtAdd);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // setCardRegistered records a MASTER card ending in 2222 for this checkout, which the
        // app's registration lookup then finds.
        backend.setCardRegistered(backend.lastCheckoutId(), "MASTER", "2222", "06", "2029");
        CheckoutActivity.setNextCheckoutPaid(true);
        finishCheckout();
        waitFor(() -> cards() == 2 && "Your card has been saved".equals(message()));
        dismissMessage();

        View second = cardRow("2222");
        assertEquals(View.GONE, second.findViewById(R.id.tvDefaultCardLabel).getVisibility());
        // Clicking a card row asks whether to make that card the default.
        second.performClick();
        answer(activity.getString(R.string.msg_make_this_card_default));
        waitFor(() -> cardRow("2222").findViewById(R.id.tvDefaultCardLabel).getVisibility() == View.VISIBLE);
        dismissMessage();

        // Deleting the first card leaves only 2222, the default, whose delete button must be
        // hidden.
        cardRow("1111").findViewById(R.id.iBtDeleteCard).performClick();
        answer(activity.getString(R.string.msg_delete_card));
        waitFor(() -> cards() == 1);
        assertEquals(1, client.cards.size());
        assertEquals("2222", client.cards.get(0).lastFour);
        assertEquals(View.GONE, cardRow("2222").findViewById(R.id.iBtDeleteCard).getVisibility());
    }

    @Test
    public void aFailedCardCheckoutRegistersNothingAndAnOpenOneOutlivesARecreatedScreen() {
        backend.addCard(client.id, "VISA", "1111", "01", "2031");
        open(0);
        waitFor(() -> view(R.id.btManageCreditCards).getVisibility() == View.VISIBLE);
        click(R.id.btManageCreditCards);
        waitFor(() -> cards() == 1);

        click(R.id.ibtAdd);
        // receiveResult needs the exact request intent, so checkoutRequest first takes the start
        // the app made.
        shadowOf(activity).receiveResult(checkoutRequest(), CheckoutActivity.RESULT_ERROR, new Intent());
        assertEquals("The payment could not be completed", message());
        assertFalse(loading()); // no card registration is asked for
        dismissMessage();

        click(R.id.ibtAdd);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        backend.setCardRegistered(backend.lastCheckoutId(), "MASTER", "2222", "06", "2029");
        recreateThenFinishPaidCheckout();
        waitFor(() -> cards() == 2 && "Your card has been saved".equals(message()));
    }

    @Test
    public void paymentHistoryPagesOnAtTheEndOfTheList() {
        // 25 payments of 1.00 to 25.00; the first page is expected to hold 20.
        for (int i = 1; i <= 25; i++) backend.addPayment(client.id, "Paid", i + ".00", "4242");
        open(0);
        click(R.id.btPaymentHistory);
        advance(1000);
        RecyclerView list = (RecyclerView) view(R.id.rvPaymentHistory);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // 25.00, the last one added, is on the first page of 20, so the list does not start from
        // the oldest payment.
        assertTrue(screen().contains("XXXX-XXXX-XXXX-4242\n25.00\nStatus: Paid"));
        // Scrolling to index 19, the last row loaded, asks for the next page and brings the count
        // to 25.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void paymentRedirectConfirmsTheCheckoutAndTheReceiverLetsTheSubmitGoOn() {
        open(1);
        planButton("Premium").performClick();
        answer("Do you want to upgrade to the Premium plan?");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        String checkoutId = backend.lastCheckoutId();
        CheckoutActivity.setNextCheckoutPaid(true);
        finishCheckout();
        waitFor(() -> "The payment was not completed".equals(message())); // confirmed by the provider later
        dismissMessage();
        backend.setPaymentPaid(checkoutId, "VISA", "4242", "12", "2030");

        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("lantarixpay://callback?id=" + checkoutId));
        // The redirect resolves to TransactionActivity through the manifest, so the return lands
        // on this screen.
        assertEquals(TransactionActivity.class.getName(),
                activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        controller.newIntent(redirect);
        waitFor(() -> "Premium".equals(text(R.id.tvCurrentPlan)));
        assertEquals("Your plan has been upgraded to Premium", message());

        // The action the checkout activity broadcasts before it submits a payment.
        String action = "com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT";
        ComponentName sender = new ComponentName(activity, CheckoutActivity.class);
        // Drains earlier starts so that getNextStartedActivity below returns only what the
        // receiver starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the checkout started before
        }
        // Sent explicitly to CheckoutBroadcastReceiver with the checkout id and the sender's
        // component, which the receiver answers to.
        activity.sendBroadcast(new Intent(action).setComponent(new ComponentName(activity, CheckoutBroadcastReceiver.class))
                .putExtra(CheckoutActivity.EXTRA_CHECKOUT_ID, checkoutId)
                .putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_SENDER_COMPONENT_NAME", sender));
        // Lets the broadcast run on the main looper before the started intent is read.
        advance(0);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(sender, back.getComponent());
        assertEquals(action, back.getAction());
        assertEquals(checkoutId, back.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_ID));
        // The default of true makes a missing extra fail; the receiver must put false to let the
        // submit go on.
        assertFalse(back.getBooleanExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_TRANSACTION_ABORTED", true));
    }

    /**
     * launch_mode picks the first fragment; advance(0) then runs what the setup queued.
     */
    private void open(int launchMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class)
                .putExtra("launch_mode", launchMode);
        controller = Robolectric.buildActivity(TransactionActivity.class, intent).setup();
        activity = controller.get();
        advance(0);
    }

    private Fragment shown() {
        // Every view helper goes through the fragment held under id 786, so a test fails fast with
        // a NullPointerException if none is shown.
        return activity.getSupportFragmentManager().findFragmentById(786);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String screen() {
        return texts(shown().getView());
    }

    private void click(int id) {
        view(id).performClick();
        advance(0);
    }

    private void back() {
        activity.onBackPressed();
        advance(0);
    }

    /**
     * Plans load asynchronously, so it waits until a card with that name exists.
     */
    private Button planButton(String plan) {
        waitFor(() -> findPlanButton(plan) != null);
        return findPlanButton(plan);
    }

    private Button findPlanButton(String plan) {
        ViewGroup plans = (ViewGroup) view(R.id.llAvailablePlans);
        for (int i = 0; i < plans.getChildCount(); i++) {
            View card = plans.getChildAt(i);
            if (plan.equals(((TextView) card.findViewById(R.id.tvPlanName)).getText().toString())) {
                return card.findViewById(R.id.btSubscription);
            }
        }
        return null;
    }

    private int cards() {
        return ((RecyclerView) view(R.id.rvCreditCards)).getAdapter().getItemCount();
    }

    private View cardRow(String lastFour) {
        RecyclerView list = (RecyclerView) view(R.id.rvCreditCards);
        // Lets pending layout run first; only laid-out children are searched, so the row must be
        // on screen or an AssertionError is thrown.
        advance(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("XXXX-XXXX-XXXX-" + lastFour)) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + lastFour);
    }

    /** The newest message dialog still shown (progress dialogs aside), or null. */
    private AlertDialog messageDialog() {
        // Scans from the newest shown dialog back; ProgressDialog extends AlertDialog, so it is
        // excluded explicitly.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    private String message() {
        AlertDialog dialog = messageDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void dismissMessage() {
        messageDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
    }

    /** Says yes to the confirmation dialog, which must ask this. */
    private void answer(String question) {
        // Runs queued work first so the dialog the last click opens is already shown when its
        // message is read.
        advance(0);
        assertEquals(question, message());
        dismissMessage();
    }

    private Intent checkoutRequest() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckoutActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Whether a "please wait" dialog shows (a payment or card is being asked for). */
    private boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** The activity is recreated (e.g. turned) while the checkout screen is open; that screen then answers paid. */
    private void recreateThenFinishPaidCheckout() {
        // The request is taken before recreate so its intent and request code are kept across it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        controller.recreate();
        activity = controller.get();
        CheckoutActivity.setNextCheckoutPaid(true);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, started.intent).create().get();
        // callOnActivityResult gives the recreated instance the result under the old request code,
        // so the app must keep its pending checkout across recreation for this to complete.
        shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        advance(0);
    }

    /** Runs the checkout screen the app started and hands its answer back to the app. */
    private void finishCheckout() {
        Intent request = checkoutRequest();
        // create() alone runs the checkout screen's onCreate; the result it set is read from its
        // shadow and handed back to the app.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        advance(0);
    }
}
