// Replacement of the app's backend (the company's web services): plans and the client's
// subscription, checkout ids, saved cards and payment history. Nothing is paid by default: a checkout
// or a saved-card charge counts as paid, and a card as registered, only once the test's own call
// (Backend.setPaymentPaid / setCardRegistered) says so, acting as the payment provider.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Payments {
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final Backend b;

    Payments(Backend b) {
        this.b = b;
        b.on("payment/subscription_detail", this::subscription);
        b.on("payment/subscribe_unsubscribe_plan", this::subscribe);
        b.on("payment/create_checkout_id_for_payment", req -> checkout(b.client(req, "client_id"), "payment", plan(req).id));
        b.on("payment/create_checkout_id_for_savecard", req -> checkout(b.client(req, "client_id"), "registration", ""));
        b.on("payment/savecard_payment_request", this::checkoutResult);
        b.on("payment/get_cards", this::cards);
        b.on("payment/change_default_card", this::changeDefault);
        b.on("payment/delete_card", this::deleteCard);
        b.on("payment/payment_tranaction_history", this::history);
    }

    private Store.Plan plan(Http.Req req) {
        Store.Plan plan = b.store.plan(req.get("plan_id"));
        if (plan == null) throw new Http.Refused("Unknown plan");
        return plan;
    }

    private Object subscription(Http.Req req) {
        Store s = b.store;
        Store.Client c = b.client(req, "client_id");
        List<Object> plans = new ArrayList<>();
        for (Store.Plan p : s.plans) {
            List<String> names = new ArrayList<>();
            for (String id : p.typeIds) names.add(s.type(s.panicTypes, id).name);
            plans.add(Http.map("plan_id", p.id, "plan_name", p.name, "plan_type", p.type, "plan_price", p.price,
                    "isactivated", "1", "panic_types", String.join(",", names), "panic_type", String.join(",", p.typeIds)));
        }
        Map<String, Object> reply = Http.flagged(Http.ok("Subscription"));
        reply.put("is_subscription_on", c.subscriptionOn ? "1" : "0");
        reply.put("is_subscription_active", s.subscriptionActive(c) ? "1" : "0");
        reply.put("subscription_end", Store.time(c.subscriptionEnd));
        reply.put("plan_detail", plans);
        reply.put("active_plan", c.activePlan);
        reply.put("next_month_plan", c.nextPlan);
        reply.put("payment_mode", "test");
        reply.put("number_of_cards", c.cards.size());
        return reply;
    }

    private double activePrice(Store.Client c) {
        Store.Plan active = b.store.plan(c.activePlan);
        return b.store.subscriptionActive(c) && active != null ? active.price : 0;
    }

    /**
     * A free plan, or a cheaper one, is taken at once when nothing paid runs, else from the next
     * month; a dearer paid plan charges the default card and starts once that charge is paid.
     */
    private Object subscribe(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Plan plan = plan(req);
        if ("unsubscribe".equals(req.get("type"))) {
            if (!c.subscriptionOn) return Http.flagged(Http.fail("Your subscription is already cancelled"));
            c.subscriptionOn = false;
            c.nextPlan = "";
            return Http.flagged(Http.ok(c.subscriptionEnd == 0 ? "Your subscription has been cancelled"
                    : "Your subscription ends on " + Store.time(c.subscriptionEnd)));
        }
        double current = activePrice(c);
        if (plan.price <= current || plan.price == 0) {
            if (current == 0) {
                activate(c, plan);
                return Http.flagged(Http.ok("You are now on the " + plan.name + " plan"));
            }
            c.nextPlan = plan.id;
            c.subscriptionOn = true;
            return Http.flagged(Http.ok("You move to the " + plan.name + " plan on " + Store.time(c.subscriptionEnd)));
        }
        Store.Card card = null;
        for (Store.Card k : c.cards) if (card == null || k.isDefault) card = k;
        if (card == null) return Http.flagged(Http.fail("Please add a card to pay for the " + plan.name + " plan"));
        Store.Payment charge = newPayment(c, "charge", plan.id);
        charge.cardId = card.id;
        return Http.flagged(Http.ok("Your card ending " + card.lastFour + " will be charged " + String.format(Locale.US, "%.2f", plan.price)
                + " for the " + plan.name + " plan, which starts once the payment is confirmed"));
    }

    private void activate(Store.Client c, Store.Plan plan) {
        c.activePlan = plan.id;
        c.nextPlan = plan.id;
        c.subscriptionOn = true;
        c.subscriptionEnd = plan.price > 0 ? System.currentTimeMillis() + MONTH_MILLIS : 0;
    }

    private Store.Payment newPayment(Store.Client c, String kind, String planId) {
        Store.Payment p = new Store.Payment();
        p.id = ("charge".equals(kind) ? "charge-" : "checkout-") + b.store.nextId();
        p.kind = kind;
        p.clientId = c.id;
        p.planId = planId;
        b.store.payments.put(p.id, p);
        return p;
    }

    /** The checkout id comes inside msg: {"msg":{"id":...}}. */
    private Object checkout(Store.Client c, String kind, String planId) {
        Store.Payment p = newPayment(c, kind, planId);
        return Http.map("status", "1", "msg", Http.map("id", p.id));
    }

    /** type=payment: was the plan's checkout paid; type=registration: which card it registered. */
    private Object checkoutResult(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Payment p = b.store.payments.get(req.get("checkout_id"));
        String kind = "registration".equals(req.get("type")) ? "registration" : "payment";
        if (p == null || !p.clientId.equals(c.id) || !p.kind.equals(kind)) {
            return Http.map("status", "0", "success", "0", "msg", "Unknown checkout", "card_id", "");
        }
        if ("registration".equals(kind)) {
            return p.paid ? Http.map("status", "1", "success", "1", "msg", "Your card has been saved", "card_id", p.cardId)
                    : Http.map("status", "0", "success", "0", "msg", "The card was not registered", "card_id", "");
        }
        return Http.flagged(p.paid ? Http.ok("Your payment was successful") : Http.fail("The payment was not completed"));
    }

    void paid(Store.Payment p) {
        if (p == null || "registration".equals(p.kind)) throw new IllegalArgumentException("not a plan payment");
        if (p.paid) return;
        p.paid = true;
        Store.Client c = b.store.client(p.clientId);
        Store.Plan plan = b.store.plan(p.planId);
        activate(c, plan);
        String lastFour = "";
        for (Store.Card card : c.cards) if (card.id.equals(p.cardId)) lastFour = card.lastFour;
        record(c, "Paid", String.format(Locale.US, "%.2f", plan.price), lastFour);
    }

    void registered(Store.Payment p, String brand, String lastFour, String month, String year) {
        if (p == null || !"registration".equals(p.kind)) throw new IllegalArgumentException("not a card registration");
        if (p.paid) return;
        p.cardId = addCard(b.store.client(p.clientId), brand, lastFour, month, year).id;
        p.paid = true;
    }

    /** A card the provider keeps for the client (the first one becomes the default). */
    Store.Card addCard(Store.Client c, String brand, String lastFour, String month, String year) {
        Store.Card card = new Store.Card();
        card.id = b.store.nextId();
        card.brand = brand;
        card.lastFour = lastFour;
        card.holder = c.fname;
        card.month = month;
        card.year = year;
        card.isDefault = c.cards.isEmpty();
        c.cards.add(card);
        return card;
    }

    /** A payment made earlier, as the history lists it. */
    void record(Store.Client c, String status, String amount, String lastFour) {
        Store.Transaction t = new Store.Transaction();
        t.at = System.currentTimeMillis();
        t.status = status;
        t.amount = amount;
        t.lastFour = lastFour;
        c.transactions.add(t);
    }

    private Object cards(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        List<Object> list = new ArrayList<>();
        for (Store.Card k : c.cards) {
            list.add(Http.map("id", k.id, "is_default", k.isDefault ? "1" : "0", "last_four", k.lastFour,
                    "payment_brand", k.brand, "card_holder_name", k.holder, "expiry_month", k.month, "expiry_year", k.year));
        }
        Map<String, Object> reply = Http.flagged(Http.ok(list.isEmpty() ? "No cards" : "Cards"));
        reply.put("card_list", list);
        return reply;
    }

    private Store.Card card(Store.Client c, Http.Req req) {
        for (Store.Card k : c.cards) if (k.id.equals(req.get("card_id"))) return k;
        throw new Http.Refused("No such card");
    }

    private Object changeDefault(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Card card = card(c, req);
        for (Store.Card k : c.cards) k.isDefault = k == card;
        return Http.flagged(Http.ok("Your default card is now the one ending " + card.lastFour));
    }

    private Object deleteCard(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Card card = card(c, req);
        c.cards.remove(card);
        if (card.isDefault && !c.cards.isEmpty()) c.cards.get(0).isDefault = true;
        return Http.flagged(Http.ok("The card ending " + card.lastFour + " has been removed"));
    }

    private Object history(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        List<Store.Transaction> newestFirst = new ArrayList<>(c.transactions);
        Collections.reverse(newestFirst);
        List<Object> data = new ArrayList<>();
        for (Store.Transaction t : req.pageOf(newestFirst)) {
            data.add(Http.map("created_at", Store.time(t.at), "payment_status", t.status, "transaction_amt", t.amount,
                    "last_four", t.lastFour));
        }
        Map<String, Object> reply = Http.ok(data.isEmpty() ? "No payments" : "Payments");
        reply.put("data", data);
        return reply;
    }
}
