// Replacement of the app's backend (the company's web services): the in-memory state of the
// loopback server in Backend — clients, panics, guards, chats, communities, devices, feeds, funeral
// cover, plans and payments, uploaded files — and the lookups the endpoint classes share.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {
    public static final class Upload {
        public final String name, type;
        public final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static final class Client {
        public String id, fname, email, password, mobile, mobileCode, country, fcmToken = "";
        public String referralCode = "", saleCode = "", gender = "", address = "", idNumber = "", vehicleReg = "", picture = "";
        public int deviceManagement;
        public boolean loggedIn;
        public double lat, lng;
        public long locationAt;
        public String locationAddress = "";
        public String bloodType = "", allergens = "", doctorName = "", doctorNumber = "", medicalAid = "",
                medicalPlanName = "", medicalAidNumber = "", medicalAidCard = "";
        public int participantLimit = 4;
        public final List<Participant> participants = new ArrayList<>();
        public String activePlan = "", nextPlan = "";
        public boolean subscriptionOn;
        public long subscriptionEnd; // 0: no end (free plan)
        public final List<Card> cards = new ArrayList<>();
        public final List<Transaction> transactions = new ArrayList<>();
    }

    public static final class PanicType {
        public final String id, name;

        PanicType(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Plan {
        public final String id, name, type;
        public final double price;
        public final List<String> typeIds;

        Plan(String id, String name, String type, double price, String... typeIds) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
            this.typeIds = Arrays.asList(typeIds);
        }
    }

    public static final class Guard {
        public String id, fname, lname, mobile, address, gender, picture = "";
        public double lat, lng;
    }

    /** A panic alert: kind "client" (personal), "device" (GPS device) or "community" (Overwatch). */
    public static final class Panic {
        public String id, kind, clientId, typeId, typeName, address = "", status = "1", guardId = "";
        public long deviceId, createdAt, assignedAt, endedAt;
        public double lat, lng;
        public List<String> groupIds = new ArrayList<>();
        public Map<String, String> report;

        /** Community panics are active in state 1; the others in 1 to 3. */
        public boolean active() {
            return "community".equals(kind) ? "1".equals(status) : "1".equals(status) || "2".equals(status) || "3".equals(status);
        }
    }

    public static final class Message {
        public long id, at;
        public String chat, senderId, senderName, text = "", url = "";
    }

    public static final class Community {
        public String id, name, picture = "";
        public long createdAt;
        public final List<Member> members = new ArrayList<>();

        public Member member(String clientId) {
            for (Member m : members) if (m.clientId.equals(clientId)) return m;
            return null;
        }
    }

    public static final class Member {
        public String id, clientId;
        public boolean admin;
        public long joinedAt;
    }

    public static final class Device {
        public long id, lastReport;
        public String ownerId, name, imei, armed, alertTo, picture = "", battery = "", phone = "", emergencyNumber = "", model = "";
        public double lat, lng;
        public long createdAt;
        public final List<double[]> track = new ArrayList<>(); // {lat, lng, time}
    }

    public static final class DeviceAlert {
        public long deviceId, at;
        public String text;
    }

    public static final class Feed {
        public String id, clientId, subject, message, image = "";
        public long at;
    }

    public static final class Participant {
        public long id;
        public String idNumber, name, surname;
    }

    public static final class Card {
        public String id, brand, lastFour, holder, month, year;
        public boolean isDefault;
    }

    /** A checkout (plan "payment" or card "registration") or a "charge" of a saved card. */
    public static final class Payment {
        public String id, kind, clientId, planId = "", cardId = "";
        public boolean paid;
    }

    public static final class Transaction {
        public long at;
        public String status, amount, lastFour;
    }

    final String host; // http://127.0.0.1:<port>/
    private long next = 1;

    final String companyName = "Security company";
    final String controlRoomId = "1", controlRoomMobile = "+27110000000", controlRoomOperator = "Control room operator";
    final String mapsKey = "maps-key";
    final Map<String, Upload> uploads = new HashMap<>();
    public final Map<String, Client> clients = new LinkedHashMap<>();
    public final List<PanicType> panicTypes = new ArrayList<>();
    public final List<PanicType> overwatchTypes = new ArrayList<>();
    public final List<Plan> plans = new ArrayList<>();
    public final Map<String, Guard> guards = new LinkedHashMap<>();
    public final Map<String, Panic> panics = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    final Map<String, Long> lastRead = new HashMap<>(); // chat + "|" + client id -> last message read
    public final Map<String, Community> communities = new LinkedHashMap<>();
    public final Map<Long, Device> devices = new LinkedHashMap<>();
    public final List<DeviceAlert> deviceAlerts = new ArrayList<>();
    public final List<Feed> feeds = new ArrayList<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();

    Store(String host) {
        this.host = host;
        // next = 100 keeps the seeded ids below apart from the ones handed out later
        next = 100;
        panicTypes.add(new PanicType("1", "Armed response"));
        panicTypes.add(new PanicType("2", "Medical"));
        panicTypes.add(new PanicType("3", "Fire"));
        overwatchTypes.add(new PanicType("11", "Suspicious activity"));
        overwatchTypes.add(new PanicType("12", "Break-in"));
        overwatchTypes.add(new PanicType("13", "Medical"));
        plans.add(new Plan("1", "Basic", "free", 0, "1"));
        plans.add(new Plan("2", "Standard", "paid", 99, "1", "2"));
        plans.add(new Plan("3", "Premium", "paid", 199, "1", "2", "3"));
        addGuard("21", "Sipho", "Dlamini", "+27820000021");
        addGuard("22", "Anna", "Botha", "+27820000022");
    }

    private void addGuard(String id, String fname, String lname, String mobile) {
        Guard g = new Guard();
        g.id = id;
        g.fname = fname;
        g.lname = lname;
        g.mobile = mobile;
        g.address = companyName;
        g.gender = "";
        guards.put(id, g);
    }

    String nextId() {
        return String.valueOf(next++);
    }

    /** Keeps an uploaded file and answers the URL it is served under ("webservices/uploads/" or "chat_attachment/"). */
    String keep(Upload file, String folder) {
        String key = nextId() + "/" + file.name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, file);
        return host + folder + key;
    }

    Client client(String id) {
        return clients.get(id);
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
    }

    Client clientByMobile(String code, String mobile) {
        String number = digits(mobile);
        if (number.isEmpty()) return null;
        for (Client c : clients.values()) {
            if (digits(c.mobileCode).equals(digits(code)) && digits(c.mobile).equals(number)) return c;
        }
        return null;
    }

    /** The client's number to dial: +<dial code><mobile without its leading zeros>. */
    static String phone(Client c) {
        return c.mobileCode.isEmpty() ? c.mobile : "+" + digits(c.mobileCode) + digits(c.mobile);
    }

    Client clientByEmail(String email) {
        for (Client c : clients.values()) if (c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    Plan plan(String id) {
        for (Plan p : plans) if (p.id.equals(id)) return p;
        return null;
    }

    PanicType type(List<PanicType> types, String id) {
        for (PanicType t : types) if (t.id.equals(id)) return t;
        return null;
    }

    boolean subscriptionActive(Client c) {
        return !c.activePlan.isEmpty() && (c.subscriptionEnd == 0 || c.subscriptionEnd > System.currentTimeMillis());
    }

    /** The client's newest panic of the given kind, or null. */
    Panic lastPanic(String clientId, String kind) {
        Panic last = null;
        for (Panic p : panics.values()) if (p.kind.equals(kind) && p.clientId.equals(clientId)) last = p;
        return last;
    }

    Panic activeDevicePanic(long deviceId) {
        for (Panic p : panics.values()) if (p.deviceId == deviceId && "device".equals(p.kind) && p.active()) return p;
        return null;
    }

    /** Personal panic states: 1 raised, 2 acknowledged, 3 guard on the way, 4 resolved, 5 cancelled, 6 closed. */
    static String statusText(Panic p) {
        if ("community".equals(p.kind)) {
            return "1".equals(p.status) ? "Active" : "2".equals(p.status) ? "Resolved" : "Cancelled";
        }
        switch (p.status) {
            case "1": return "Raised";
            case "2": return "Acknowledged";
            case "3": return "Guard on the way";
            case "4": return "Resolved";
            case "5": return "Cancelled";
            default: return "Closed";
        }
    }

    // Chats: "controlroom:<client>", "guard:<guard>:<client>", "panic:<panic>", "community:<group>"

    Message post(String chat, String senderId, String senderName, String text, String url) {
        Message m = new Message();
        m.id = Long.parseLong(nextId());
        m.at = System.currentTimeMillis();
        m.chat = chat;
        m.senderId = senderId;
        m.senderName = senderName;
        m.text = text;
        m.url = url;
        messages.add(m);
        return m;
    }

    List<Message> chat(String chat) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.chat.equals(chat)) list.add(m);
        return list;
    }

    int unread(String chat, String clientId) {
        long read = lastRead.getOrDefault(chat + "|" + clientId, 0L);
        int count = 0;
        for (Message m : messages) if (m.chat.equals(chat) && m.id > read && !clientId.equals(m.senderId)) count++;
        return count;
    }

    void markRead(String chat, String clientId) {
        List<Message> list = chat(chat);
        if (!list.isEmpty()) lastRead.put(chat + "|" + clientId, list.get(list.size() - 1).id);
    }

    /** The three unread counts the app reads, for the client and (when given) its panic and guard. */
    Map<String, Object> unreadCounts(String clientId, Panic panic, String guardId) {
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("controlroom_unread_msg", String.valueOf(unread("controlroom:" + clientId, clientId)));
        counts.put("panic_unread_msg", String.valueOf(panic == null ? 0 : unread("panic:" + panic.id, clientId)));
        counts.put("guard_unread_msg", String.valueOf(guardId == null || guardId.isEmpty() ? 0
                : unread("guard:" + guardId + ":" + clientId, clientId)));
        return counts;
    }

    static String time(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
