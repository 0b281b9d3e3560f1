// Replacement of the app's backend (the company's web services): GPS ("Hailo") devices — the list,
// add and edit with a picture, details with position and panic, the device's panics and alerts, and
// its route-history page; the device's own side (position reports, panic button).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Devices {
    private static final long ONLINE_MILLIS = 30 * 60 * 1000L;

    private final Backend b;

    Devices(Backend b) {
        this.b = b;
        b.on("device/mydevice", this::mine);
        b.on("device/details", this::details);
        b.on("device/add", req -> save(req, false));
        b.on("device/edit", req -> save(req, true));
        b.on("panicalerts/alerts", this::alerts);
        b.on("panicalerts/clientPanicAlerts", this::panics);
        b.on("device/routes", this::routes);
    }

    static void alert(Store s, long deviceId, String text) {
        Store.DeviceAlert alert = new Store.DeviceAlert();
        alert.deviceId = deviceId;
        alert.text = text;
        alert.at = System.currentTimeMillis();
        s.deviceAlerts.add(alert);
    }

    /** A device as the app's DeviceInfo reads it; status is its active panic's state ("" when none). */
    private Map<String, Object> view(Store.Device d) {
        Store s = b.store;
        Store.Panic panic = s.activeDevicePanic(d.id);
        boolean online = d.lastReport != 0 && System.currentTimeMillis() - d.lastReport < ONLINE_MILLIS;
        Map<String, Object> view = Http.map("device_id", d.id, "device_imei", d.imei, "device_name", d.name,
                "dl_lat", d.lat, "dl_lng", d.lng, "phone", d.phone, "emergency_number", d.emergencyNumber,
                "device_image", d.picture, "status", panic == null ? "" : panic.status,
                "panic_id", panic == null ? "" : panic.id, "device_status", online ? "1" : "",
                "device_battery", d.battery, "armed", d.armed, "alert_to", d.alertTo, "model_name", d.model,
                "created_at", Store.time(d.createdAt));
        Store.Guard g = panic == null ? null : s.guards.get(panic.guardId);
        if (g != null) {
            view.put("guard_id", g.id);
            view.put("guard_fname", g.fname);
            view.put("guard_lname", g.lname);
            view.put("guard_lat", g.lat);
            view.put("guard_lng", g.lng);
        }
        return view;
    }

    private Object mine(Http.Req req) {
        Store.Client c = b.client(req, "user_id");
        List<Object> data = new ArrayList<>();
        for (Store.Device d : b.store.devices.values()) if (d.ownerId.equals(c.id)) data.add(view(d));
        Map<String, Object> reply = Http.ok(data.isEmpty() ? "No devices" : "Devices");
        reply.put("data", data);
        return reply;
    }

    private Store.Device owned(Http.Req req) {
        Store.Client c = b.client(req, "user_id");
        Store.Device d = b.store.devices.get((long) req.num("device_id"));
        if (d == null || !d.ownerId.equals(c.id)) throw new Http.Refused("No such device");
        return d;
    }

    private Object details(Http.Req req) {
        Store.Device d = owned(req);
        return Http.map("status", 1, "msg", d.name, "data", view(d));
    }

    /** Needs the device service on the client's account; an IMEI is registered once and kept. */
    private Object save(Http.Req req, boolean edit) {
        Store.Client c = b.client(req, "user_id");
        if (c.deviceManagement != 1) return Http.fail("GPS devices are not enabled for your account");
        if (!req.has("device_name") || !req.has("imei_number")) return Http.fail("Please enter the device name and IMEI number");
        Store.Device d;
        if (edit) {
            d = owned(req);
            if (!d.imei.equals(req.get("imei_number"))) return Http.fail("The IMEI number cannot be changed");
        } else {
            for (Store.Device other : b.store.devices.values()) {
                if (other.imei.equals(req.get("imei_number"))) return Http.fail("This IMEI number is already registered");
            }
            d = new Store.Device();
            d.id = Long.parseLong(b.store.nextId());
            d.ownerId = c.id;
            d.imei = req.get("imei_number");
            d.lat = c.lat;
            d.lng = c.lng;
            d.createdAt = System.currentTimeMillis();
            b.store.devices.put(d.id, d);
        }
        d.name = req.get("device_name");
        d.armed = req.get("armed");
        d.alertTo = req.has("alert_to") ? req.get("alert_to") : "0";
        Store.Upload picture = req.files.get("device_image");
        if (picture != null) d.picture = b.store.keep(picture, "webservices/uploads/");
        return Http.ok(edit ? "Device updated" : "Device added");
    }

    /** The alerts of all the client's devices, newest first. */
    private Object alerts(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        List<Store.DeviceAlert> mine = new ArrayList<>();
        for (Store.DeviceAlert a : b.store.deviceAlerts) {
            Store.Device d = b.store.devices.get(a.deviceId);
            if (d != null && d.ownerId.equals(c.id)) mine.add(a);
        }
        Collections.reverse(mine);
        List<Object> data = new ArrayList<>();
        for (Store.DeviceAlert a : req.pageOf(mine)) {
            Store.Device d = b.store.devices.get(a.deviceId);
            data.add(Http.map("device_name", d.name, "notification_text", a.text, "created_at", Store.time(a.at),
                    "device_image", d.picture, "model_name", d.model));
        }
        Map<String, Object> reply = Http.ok(data.isEmpty() ? "No alerts" : "Alerts");
        reply.put("data", data);
        return reply;
    }

    private Object panics(Http.Req req) {
        long deviceId = (long) req.num("device_id");
        List<Store.Panic> list = new ArrayList<>();
        for (Store.Panic p : b.store.panics.values()) if ("device".equals(p.kind) && p.deviceId == deviceId) list.add(p);
        return Panics.historyPage(b.store, req, list);
    }

    private Object routes(Http.Req req) {
        Store.Device d = b.store.devices.get((long) req.num("device_id"));
        if (d == null) return new Http.Page("Device routes", "<p>Unknown device.</p>");
        StringBuilder body = new StringBuilder("<p id=\"device\">").append(Http.esc(d.name)).append("</p>");
        if (d.track.isEmpty()) return new Http.Page("Device routes", body.append("<p>No positions reported yet.</p>").toString());
        body.append("<table id=\"route\"><tr><th>Time</th><th>Latitude</th><th>Longitude</th></tr>");
        double total = 0;
        double[] previous = null;
        for (double[] point : d.track) {
            body.append("<tr><td>").append(Store.time((long) point[2])).append("</td><td>").append(point[0])
                    .append("</td><td>").append(point[1]).append("</td></tr>");
            if (previous != null) total += Geo.meters(previous[0], previous[1], point[0], point[1]);
            previous = point;
        }
        body.append("</table><p id=\"distance\">").append(Geo.distanceText(total)).append("</p>");
        return new Http.Page("Device routes", body.toString());
    }

    void report(Store.Device d, double lat, double lng, int battery) {
        d.lat = lat;
        d.lng = lng;
        d.battery = String.valueOf(battery);
        d.lastReport = System.currentTimeMillis();
        d.track.add(new double[]{lat, lng, d.lastReport});
    }

    Store.Panic raisePanic(Store.Device d) {
        Store.Panic active = b.store.activeDevicePanic(d.id);
        if (active != null) return active;
        Store.Panic p = Panics.newPanic(b.store, "device", d.ownerId, new Store.PanicType("0", "GPS device panic"),
                d.lat, d.lng, d.lat + ", " + d.lng);
        p.deviceId = d.id;
        alert(b.store, d.id, "Panic button pressed on " + d.name);
        return p;
    }
}
