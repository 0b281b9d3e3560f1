// Replacement of the app's backend (the company's web services): personal panics (types, raise,
// poll, cancel, history, incident reports), guards (profile, tracking page) and the control room's
// side of a panic (assign a guard, finish).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Panics {
    private final Backend b;

    Panics(Backend b) {
        this.b = b;
        b.on("common/getpanictype", req -> types(b.client(req, "client_id"), b.store.panicTypes));
        b.on("panicalerts/add", this::raise);
        b.on("panicalerts/getOneClientPanicAlerts", req -> current(b.store, b.client(req, "client_id"), "client"));
        b.on("panicalerts/cancel_panic", this::cancel);
        b.on("guards/viewGuardProfile", this::guardProfile);
        b.on("panicalerts/getClientPanicAlerts", this::history);
        b.on("panicalerts/incident_report", this::incidentReport);
        b.on("guards/trackGuard", this::trackGuard);
    }

    static Object types(Store.Client client, List<Store.PanicType> types) {
        List<Object> list = new ArrayList<>();
        for (Store.PanicType t : types) list.add(Http.map("panic_type_id", t.id, "type_name", t.name, "image", ""));
        Map<String, Object> reply = Http.ok("Panic types");
        reply.put("panic_types", list);
        return reply;
    }

    /** Only a type of the client's active plan may be raised, and one personal panic at a time. */
    private Object raise(Http.Req req) {
        Store s = b.store;
        Store.Client c = b.client(req, "client_id");
        Store.PanicType type = s.type(s.panicTypes, req.get("panic_type"));
        if (type == null) return Http.fail("Unknown panic type");
        Store.Panic last = s.lastPanic(c.id, "client");
        if (last != null && last.active()) return Http.fail("You already have an active panic alert");
        Store.Plan plan = s.plan(c.activePlan);
        if (!s.subscriptionActive(c) || plan == null || !plan.typeIds.contains(type.id)) {
            return Http.fail("This panic type is not part of your plan");
        }
        Store.Panic p = newPanic(s, "client", c.id, type, req.num("client_lat"), req.num("client_lng"), req.get("panic_address"));
        return Http.ok("Your panic alert has been sent to the control room (#" + p.id + ")");
    }

    static Store.Panic newPanic(Store s, String kind, String clientId, Store.PanicType type, double lat, double lng, String address) {
        Store.Panic p = new Store.Panic();
        p.id = s.nextId();
        p.kind = kind;
        p.clientId = clientId;
        p.typeId = type.id;
        p.typeName = type.name;
        p.lat = lat;
        p.lng = lng;
        p.address = address;
        p.createdAt = System.currentTimeMillis();
        s.panics.put(p.id, p);
        return p;
    }

    /** The client's newest panic of a kind with its guard; no data when it never raised one. */
    static Object current(Store s, Store.Client c, String kind) {
        Store.Panic p = s.lastPanic(c.id, kind);
        if (p == null) return Http.ok("No panic alert");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("panic_id", p.id);
        data.put("status", p.status);
        data.put("guard_id", p.guardId);
        Store.Guard g = s.guards.get(p.guardId);
        if (g != null) {
            data.put("guard_lat", String.valueOf(g.lat));
            data.put("guard_lng", String.valueOf(g.lng));
            data.put("guard_name", g.fname + " " + g.lname);
            data.put("guard_pic", g.picture);
            data.put("guard_mobile", g.mobile);
        }
        data.putAll(s.unreadCounts(c.id, p, p.guardId));
        Map<String, Object> reply = Http.ok(Store.statusText(p));
        reply.put("data", data);
        return reply;
    }

    /** A personal or device panic of the client, while it is active. */
    private Object cancel(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Panic p = b.store.panics.get(req.get("panic_id"));
        if (p == null || !c.id.equals(p.clientId) || "community".equals(p.kind)) return Http.fail("No such panic alert");
        if (!p.active()) return Http.fail("This panic alert is already closed");
        p.status = "5";
        p.endedAt = System.currentTimeMillis();
        if ("device".equals(p.kind)) Devices.alert(b.store, p.deviceId, "Panic alert cancelled");
        return Http.ok("Your panic alert has been cancelled");
    }

    private Object guardProfile(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Guard g = b.store.guards.get(req.get("guard_id"));
        if (g == null) return Http.fail("Unknown guard");
        Map<String, Object> reply = Http.ok("Guard profile");
        reply.put("guard_id", g.id);
        reply.put("fname", g.fname + " " + g.lname);
        reply.put("address", g.address);
        reply.put("mobile", g.mobile);
        reply.put("cov_picture", g.picture);
        reply.put("gender", g.gender);
        reply.putAll(b.store.unreadCounts(c.id, b.store.panics.get(req.get("panic_id")), g.id));
        return reply;
    }

    private Object history(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        List<Store.Panic> mine = new ArrayList<>();
        for (Store.Panic p : b.store.panics.values()) if ("client".equals(p.kind) && p.clientId.equals(c.id)) mine.add(p);
        return historyPage(b.store, req, mine);
    }

    /** A page of panics, newest first, as the history lists read them. */
    static Object historyPage(Store s, Http.Req req, List<Store.Panic> panics) {
        List<Store.Panic> newestFirst = new ArrayList<>(panics);
        Collections.reverse(newestFirst);
        List<Object> data = new ArrayList<>();
        for (Store.Panic p : req.pageOf(newestFirst)) {
            Map<String, Object> item = Http.map("panic_id", p.id, "panic_type", p.typeName, "guard_id", p.guardId,
                    "created_at", Store.time(p.createdAt), "panic_type_image", "",
                    "panic_status", Store.statusText(p), "status", p.status);
            item.putAll(s.unreadCounts(p.clientId, p, p.guardId));
            data.add(item);
        }
        Map<String, Object> reply = Http.ok(data.isEmpty() ? "No panic alerts" : "Panic alerts");
        reply.put("data", data);
        return reply;
    }

    private Object incidentReport(Http.Req req) {
        Store.Panic p = b.store.panics.get(req.get("panic_id"));
        if (p == null || p.report == null) return Http.fail("No incident report for this panic alert");
        Map<String, Object> reply = Http.ok("Incident report");
        reply.put("report_data", p.report);
        return reply;
    }

    private Object trackGuard(Http.Req req) {
        Store.Guard g = b.store.guards.get(req.get("guard_id"));
        if (g == null) return new Http.Page("Guard location", "<p>Unknown guard.</p>");
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"guard\">").append(Http.esc(g.fname + " " + g.lname)).append("</p>");
        body.append("<p id=\"position\">").append(g.lat).append(", ").append(g.lng).append("</p>");
        for (Store.Panic p : b.store.panics.values()) {
            if (g.id.equals(p.guardId) && p.active()) {
                body.append("<p id=\"panic\">On the way to ").append(Http.esc(p.address)).append(" (")
                        .append(Geo.distanceText(Geo.meters(g.lat, g.lng, p.lat, p.lng))).append(")</p>");
            }
        }
        return new Http.Page("Guard location", body.toString());
    }

    /** The nearest guard not busy with another panic (else the nearest); starts 1 km north when it never reported. */
    String assignGuard(Store.Panic p) {
        Store s = b.store;
        if (p == null || "community".equals(p.kind) || !p.active()) throw new IllegalArgumentException("no active panic");
        Store.Guard best = null;
        boolean bestBusy = true;
        for (Store.Guard g : s.guards.values()) {
            boolean busy = false;
            for (Store.Panic other : s.panics.values()) busy |= other != p && other.active() && g.id.equals(other.guardId);
            boolean closer = best == null || Geo.meters(g.lat, g.lng, p.lat, p.lng) < Geo.meters(best.lat, best.lng, p.lat, p.lng);
            if (best == null || (bestBusy && !busy) || (busy == bestBusy && closer)) {
                best = g;
                bestBusy = busy;
            }
        }
        if (best.lat == 0 && best.lng == 0) {
            best.lat = p.lat + 0.009;
            best.lng = p.lng;
        }
        p.guardId = best.id;
        p.status = "3";
        p.assignedAt = System.currentTimeMillis();
        if ("device".equals(p.kind)) Devices.alert(s, p.deviceId, "Guard " + best.fname + " is on the way");
        return best.id;
    }

    void finish(Store.Panic p) {
        Store s = b.store;
        if (p == null || "community".equals(p.kind) || !p.active()) throw new IllegalArgumentException("no active panic");
        p.status = "4";
        p.endedAt = System.currentTimeMillis();
        Store.Client c = s.client(p.clientId);
        Store.Guard g = s.guards.get(p.guardId);
        List<Store.Message> chat = s.chat("panic:" + p.id);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("case_number", "CASE-" + p.id);
        r.put("control_room_operator", s.controlRoomOperator);
        r.put("outcome_of_incident", "Resolved");
        r.put("nature_of_panic", p.typeName);
        r.put("client", c.fname);
        r.put("client_contact_number", Store.phone(c));
        r.put("guard_name_rank", g == null ? "" : g.fname + " " + g.lname);
        r.put("vehicle_reg_num", c.vehicleReg);
        r.put("incident_date_time", Store.time(p.createdAt));
        r.put("activation_date_time", Store.time(p.createdAt));
        r.put("incident_location", p.address);
        r.put("recovered_location", c.locationAddress.isEmpty() ? p.address : c.locationAddress);
        r.put("starting_time", Store.time(p.createdAt));
        r.put("recovered_time", Store.time(p.endedAt));
        r.put("stand_down_time", Store.time(p.endedAt));
        r.put("time_at_location", p.assignedAt == 0 ? "" : duration(p.endedAt - p.assignedAt));
        r.put("total_time", duration(p.endedAt - p.createdAt));
        r.put("saps_station", "");
        r.put("saps_case_number_cluster", "");
        r.put("saps_officer_name_rank", "");
        r.put("saps_officer_number", "");
        r.put("client_communication_date_time", chat.isEmpty() ? "" : Store.time(chat.get(chat.size() - 1).at));
        r.put("was_client_alone", "");
        r.put("is_client_detail_correct", "");
        r.put("client_last_location", c.locationAddress);
        r.put("client_vehicle_damage", "");
        r.put("suspect_description", "");
        r.put("exact_time_assist_client", Store.time(p.assignedAt));
        p.report = r;
        if ("device".equals(p.kind)) Devices.alert(s, p.deviceId, "Panic alert resolved");
    }

    private static String duration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
