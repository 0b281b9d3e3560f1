// Replacement of the app's backend (the company's web services at https://api.example/webservices/),
// for the tests and the start command: a small HTTP server on a free loopback port (JDK HttpServer),
// keeping its state in memory (Store), answering every endpoint the app calls in the JSON shape its
// callers parse, the pages its WebViews load, and Google-Directions-style routes. Start it with
// Backend.start(): it sets the system property api.base.url, which the app reads. The public methods
// below are the test's own calls: acting as the control room, a guard, a device or the payment
// provider.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {
    private static Backend instance;

    private final HttpServer server;
    private final String host;
    private final Map<String, Http.Handler> routes = new HashMap<>();
    Store store;
    private volatile String dropped;

    private final Accounts accounts = new Accounts(this);
    private final Panics panics = new Panics(this);
    private final Chats chats = new Chats(this);
    private final Communities communities = new Communities(this);
    private final Devices devices = new Devices(this);
    private final Payments payments = new Payments(this);

    /** Starts the server once (later calls answer the same one) and points the app at it. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("backend did not start", e);
            }
        }
        System.setProperty("api.base.url", instance.baseUrl());
        return instance;
    }

    private Backend() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        store = new Store(host);
        on("directions/json", Geo::directions);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        // The server's own dispatcher thread takes the daemon flag of the thread that starts it,
        // so that the server never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** The base URL of the web services, as the app's setting takes it. */
    public String baseUrl() {
        return host + "webservices/";
    }

    /** Forgets every client, panic, community, device, payment... and seeds the fixed data again. */
    public synchronized void reset() {
        store = new Store(host);
        dropped = null;
    }

    void on(String path, Http.Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/webservices/uploads/") || path.startsWith("/chat_attachment/")) {
                Store.Upload file;
                synchronized (this) {
                    file = store.uploads.get(path.substring(path.indexOf('/', 1) + 1).replaceFirst("^uploads/", ""));
                }
                if (file == null) Http.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else Http.send(exchange, 200, file.type, file.bytes);
                return;
            }
            String route = path.startsWith("/webservices/") ? path.substring("/webservices/".length()) : path.substring(1);
            while (route.endsWith("/")) route = route.substring(0, route.length() - 1);
            if (route.endsWith("directions/json")) route = "directions/json";
            if (route.equals(dropped)) return;
            Http.Handler handler = routes.get(route);
            if (handler == null) {
                Http.sendJson(exchange, 404, Http.fail("No such service: " + route));
                return;
            }
            Http.Req req = new Http.Req(exchange, route);
            Object reply;
            try {
                synchronized (this) {
                    reply = handler.handle(req);
                }
            } catch (Http.Refused refused) {
                reply = Http.flagged(Http.fail(refused.getMessage()));
            }
            if (reply instanceof Http.Page) {
                Http.send(exchange, 200, "text/html; charset=utf-8", ((Http.Page) reply).html.getBytes(StandardCharsets.UTF_8));
            } else {
                Http.sendJson(exchange, 200, reply);
            }
        } catch (Exception e) {
            Http.sendJson(exchange, 500, Http.fail(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    Store.Client client(Http.Req req, String param) {
        Store.Client client = store.client(req.get(param));
        if (client == null) throw new Http.Refused("Unknown client");
        return client;
    }

    // ---- The test's own calls ----

    /** A network gone down for one service: its requests are closed unanswered (null: none). */
    public void dropRequests(String route) {
        dropped = route;
    }

    /** Registers a client as the sign-up would (on the free plan); answers its client id. */
    public synchronized String addClient(String dialCode, String mobile, String password, String name, String email) {
        return accounts.create(dialCode, mobile, password, name, email, "").id;
    }

    /** The client with this mobile number (any dial code), or null. */
    public synchronized Store.Client findClient(String mobile) {
        for (Store.Client c : store.clients.values()) {
            if (Store.digits(c.mobile).equals(Store.digits(mobile))) return c;
        }
        return null;
    }

    /** Turns on the GPS-device service for the client (device_management = 1 from its next login). */
    public synchronized void enableDevices(String clientId) {
        store.client(clientId).deviceManagement = 1;
    }

    /** The newest panic the client raised (personal, community, or of its GPS device), or null. */
    public synchronized Store.Panic lastPanic(String clientId) {
        Store.Panic last = null;
        for (Store.Panic p : store.panics.values()) if (clientId.equals(p.clientId)) last = p;
        return last;
    }

    /** The client raises a personal panic of the first type its plan allows; answers the panic id. */
    public synchronized String raisePanic(String clientId, double lat, double lng, String address) {
        Store.Client c = store.client(clientId);
        Store.Plan plan = store.plan(c.activePlan);
        Store.PanicType type = store.type(store.panicTypes, plan.typeIds.get(0));
        return Panics.newPanic(store, "client", c.id, type, lat, lng, address).id;
    }

    /** Control room: sends the nearest guard to a personal or device panic; answers the guard's id. */
    public synchronized String assignGuard(String panicId) {
        return panics.assignGuard(store.panics.get(panicId));
    }

    /** Guard: reports a new position. */
    public synchronized void moveGuard(String guardId, double lat, double lng) {
        Store.Guard guard = store.guards.get(guardId);
        guard.lat = lat;
        guard.lng = lng;
    }

    /** Control room: closes a personal or device panic as resolved and writes its incident report. */
    public synchronized void finishPanic(String panicId) {
        panics.finish(store.panics.get(panicId));
    }

    /**
     * Posts a chat message, as the app's push names the chats: "controlroom" (targetId: control
     * room id) and "panic" (targetId: panic id) from the control room, "guard" (targetId: guard id)
     * from that guard, all to the client; "community" (targetId: group id) from the member clientId.
     */
    public synchronized void postChatMessage(String chatType, String targetId, String clientId, String text) {
        chats.postFromOtherSide(chatType, targetId, clientId, text);
    }

    /** The messages of a chat as "sender: text" lines (an attachment shows its URL). */
    public synchronized List<String> chatLog(String chatType, String targetId, String clientId) {
        List<String> lines = new ArrayList<>();
        for (Store.Message m : store.chat(Chats.key(chatType, targetId, clientId))) {
            lines.add(m.senderName + ": " + (m.url.isEmpty() ? m.text : m.url));
        }
        return lines;
    }

    /** Adds a notification to the feed of one client, or of every client when clientId is null. */
    public synchronized void addFeed(String clientId, String subject, String message) {
        accounts.addFeed(clientId, subject, message);
    }

    /** Adds a notification with a picture (an image URL) to the feed of one client, or of every client. */
    public synchronized void addFeed(String clientId, String subject, String message, String image) {
        accounts.addFeed(clientId, subject, message).image = image;
    }

    /** How many funeral-cover dependants the client may list. */
    public synchronized void setParticipantLimit(String clientId, int limit) {
        store.client(clientId).participantLimit = limit;
    }

    /** The id of the newest checkout or card charge, or null. */
    public synchronized String lastCheckoutId() {
        String last = null;
        for (String id : store.payments.keySet()) last = id;
        return last;
    }

    /** Payment provider: the plan payment (checkout or card charge) is paid; its plan starts. */
    public synchronized void setPaymentPaid(String paymentId) {
        payments.paid(store.payments.get(paymentId));
    }

    /**
     * Payment provider: the plan's checkout was paid with this card, which the provider keeps for the
     * client (a first payment saves the card); the plan starts.
     */
    public synchronized void setPaymentPaid(String checkoutId, String brand, String lastFour,
                                            String expiryMonth, String expiryYear) {
        Store.Payment p = store.payments.get(checkoutId);
        if (p != null && "payment".equals(p.kind) && !p.paid) {
            p.cardId = payments.addCard(store.client(p.clientId), brand, lastFour, expiryMonth, expiryYear).id;
        }
        payments.paid(p);
    }

    /** A card the client saved earlier. */
    public synchronized void addCard(String clientId, String brand, String lastFour, String expiryMonth,
                                     String expiryYear) {
        payments.addCard(store.client(clientId), brand, lastFour, expiryMonth, expiryYear);
    }

    /** A payment the client made earlier (amount as text, e.g. "99.00"). */
    public synchronized void addPayment(String clientId, String status, String amount, String lastFour) {
        payments.record(store.client(clientId), status, amount, lastFour);
    }

    /** Payment provider: the card registration checkout completed with this card. */
    public synchronized void setCardRegistered(String checkoutId, String brand, String lastFour,
                                               String expiryMonth, String expiryYear) {
        payments.registered(store.payments.get(checkoutId), brand, lastFour, expiryMonth, expiryYear);
    }

    /** Creates a community owned (as admin) by one client with other clients as members; answers its id. */
    public synchronized String addCommunity(String ownerClientId, String name, String... memberClientIds) {
        Store.Community community = communities.create(store.client(ownerClientId), name, null);
        for (String id : memberClientIds) communities.join(community, id, false);
        return community.id;
    }

    /** The community with this name, or null. */
    public synchronized Store.Community findCommunity(String name) {
        for (Store.Community c : store.communities.values()) if (c.name.equals(name)) return c;
        return null;
    }

    /** A member raises an Overwatch panic (first Overwatch type) to the given comma-joined groups. */
    public synchronized String raiseCommunityPanic(String clientId, String groupIds, double lat, double lng) {
        return communities.raise(store.client(clientId), store.overwatchTypes.get(0).id, groupIds, lat, lng, "").id;
    }

    /** Device: reports a position and its battery level. */
    public synchronized void moveDevice(long deviceId, double lat, double lng, int battery) {
        devices.report(store.devices.get(deviceId), lat, lng, battery);
    }

    /** Device: its panic button was pressed; answers the panic id. */
    public synchronized String raiseDevicePanic(long deviceId) {
        return devices.raisePanic(store.devices.get(deviceId)).id;
    }
}
