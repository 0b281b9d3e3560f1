// Replacement of the app's backend (the company's web services): sign-in, registration, password,
// profile, medical record, location heartbeat, control-room info, funeral cover, the notification
// feed and the terms/policy pages.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Accounts {
    private final Backend b;

    Accounts(Backend b) {
        this.b = b;
        b.on("userlogin", this::login);
        b.on("clients/add", this::register);
        b.on("userlogin/checkforgot_exist", this::checkForgot);
        b.on("userlogin/changepassword", this::changePassword);
        b.on("clients/logout", this::logout);
        b.on("clients/viewClientProfile", req -> profile(b.client(req, "client_id"), true, "Profile"));
        b.on("clients/edit", this::editProfile);
        b.on("clientmedical/viewMedicalHistory", this::medical);
        b.on("clientmedical/edit", this::editMedical);
        b.on("clients/addClientLatLng", this::heartbeat);
        b.on("common/get_controlroom_info", this::controlRoom);
        b.on("clients/getFuneralCoverInfo", this::funeralCover);
        b.on("clients/addFuneralCoverParticipant", req -> saveParticipant(req, false));
        b.on("clients/updateFuneralCoverParticipant", req -> saveParticipant(req, true));
        b.on("clients/deleteFuneralCoverParticipant", this::deleteParticipant);
        b.on("common/view_notifications", this::feeds);
        b.on("page/term", req -> new Http.Page(b.store.companyName + " terms and conditions",
                "<p>These terms govern the use of the " + Http.esc(b.store.companyName)
                        + " client app: panic alerts are sent to the control room with your location, and"
                        + " services follow your subscription plan.</p>"));
        b.on("page/policy", req -> new Http.Page(b.store.companyName + " privacy policy",
                "<p>" + Http.esc(b.store.companyName) + " keeps your profile, medical record and the locations"
                        + " you share to answer your panic alerts. They are not given to others.</p>"));
    }

    private Map<String, Object> profile(Store.Client c, boolean extended, String msg) {
        Map<String, Object> reply = Http.ok(msg);
        reply.put("client_id", c.id);
        reply.put("fname", c.fname);
        reply.put("cov_picture", c.picture);
        reply.put("email", c.email);
        reply.put("mobile", c.mobile);
        reply.put("mobile_code", c.mobileCode);
        reply.put("google_api_key", b.store.mapsKey);
        reply.put("device_management", c.deviceManagement);
        if (extended) {
            reply.put("gender", c.gender);
            reply.put("country", c.country);
            reply.put("address", c.address);
            reply.put("id_number", c.idNumber);
            reply.put("vehicle_registration_number", c.vehicleReg);
        }
        return reply;
    }

    /** The "email" field carries either the mobile number (with mobile_code) or the email address. */
    private Object login(Http.Req req) {
        String login = req.get("email");
        Store.Client c = login.contains("@") ? b.store.clientByEmail(login) : b.store.clientByMobile(req.get("mobile_code"), login);
        if (c == null || !c.password.equals(req.get("password"))) return Http.fail("Invalid mobile number or password");
        c.fcmToken = req.get("fcm_token");
        c.loggedIn = true;
        return profile(c, false, "Login successful");
    }

    /** reg_type=verify only checks the details; without it the client is created. */
    private Object register(Http.Req req) {
        for (String field : new String[]{"fname", "email", "password", "mobile", "mobile_code"}) {
            if (!req.has(field)) return Http.fail("Please fill in " + field);
        }
        if (!req.get("email").contains("@")) return Http.fail("Please enter a valid email address");
        if (b.store.clientByMobile(req.get("mobile_code"), req.get("mobile")) != null) {
            return Http.fail("This mobile number is already registered");
        }
        if (b.store.clientByEmail(req.get("email")) != null) return Http.fail("This email address is already registered");
        if ("verify".equals(req.get("reg_type"))) return Http.ok("Details verified");
        Store.Client c = create(req.get("mobile_code"), req.get("mobile"), req.get("password"), req.get("fname"),
                req.get("email"), req.get("country"));
        c.fcmToken = req.get("fcm_token");
        c.referralCode = req.get("referral_code");
        c.saleCode = req.get("sale_code");
        c.loggedIn = true;
        return profile(c, false, "Registration successful");
    }

    /** A new client starts on the free plan. */
    Store.Client create(String dialCode, String mobile, String password, String name, String email, String country) {
        Store.Client c = new Store.Client();
        c.id = b.store.nextId();
        c.mobileCode = dialCode;
        c.mobile = mobile;
        c.password = password;
        c.fname = name;
        c.email = email;
        c.country = country;
        for (Store.Plan plan : b.store.plans) {
            if ("free".equals(plan.type)) {
                c.activePlan = plan.id;
                c.nextPlan = plan.id;
                c.subscriptionOn = true;
                break;
            }
        }
        b.store.clients.put(c.id, c);
        return c;
    }

    private Object checkForgot(Http.Req req) {
        Store.Client c = b.store.clientByMobile(req.get("mobile_code"), req.get("mobile"));
        return Http.flagged(c == null ? Http.fail("No account is registered with this mobile number")
                : Http.ok("Please verify your mobile number"));
    }

    private Object changePassword(Http.Req req) {
        Store.Client c = b.store.clientByMobile(req.get("mobile_code"), req.get("mobile"));
        if (c == null) return Http.flagged(Http.fail("No account is registered with this mobile number"));
        if (!req.has("password")) return Http.flagged(Http.fail("Please enter a new password"));
        c.password = req.get("password");
        return Http.flagged(Http.ok("Your password has been changed"));
    }

    private Object logout(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        c.loggedIn = false;
        c.fcmToken = "";
        return Http.flagged(Http.ok("You have been logged out"));
    }

    private Object editProfile(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        if (req.has("mobile")) {
            Store.Client other = b.store.clientByMobile(req.get("mobile_code"), req.get("mobile"));
            if (other != null && other != c) return Http.fail("This mobile number is already registered");
            c.mobile = req.get("mobile");
            if (req.has("mobile_code")) c.mobileCode = req.get("mobile_code");
        }
        if (req.has("fname")) c.fname = req.get("fname");
        if (req.params.containsKey("id_number")) c.idNumber = req.get("id_number");
        if (req.params.containsKey("gender")) c.gender = req.get("gender");
        if (req.params.containsKey("address")) c.address = req.get("address");
        if (req.params.containsKey("country")) c.country = req.get("country");
        if (req.params.containsKey("vehicle_registration_number")) c.vehicleReg = req.get("vehicle_registration_number");
        Store.Upload picture = req.files.get("cov_picture");
        if (picture != null) c.picture = b.store.keep(picture, "webservices/uploads/");
        return Http.ok("Your profile has been updated");
    }

    private Object medical(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Map<String, Object> reply = Http.ok("Medical history");
        reply.put("blood_type", c.bloodType);
        reply.put("allergens", c.allergens);
        reply.put("doctor_name", c.doctorName);
        reply.put("doctor_number", c.doctorNumber);
        reply.put("medical_aid", c.medicalAid);
        reply.put("medical_plan_name", c.medicalPlanName);
        reply.put("medical_aid_number", c.medicalAidNumber);
        reply.put("medical_aid_card_front", c.medicalAidCard);
        return reply;
    }

    private Object editMedical(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        c.bloodType = req.get("blood_type");
        c.allergens = req.get("allergens");
        c.doctorName = req.get("doctor_name");
        c.doctorNumber = req.get("doctor_number");
        c.medicalAid = req.get("medical_aid");
        c.medicalPlanName = req.get("medical_plan_name");
        c.medicalAidNumber = req.get("medical_aid_number");
        Store.Upload card = req.files.get("medical_aid_card_front");
        if (card != null) c.medicalAidCard = b.store.keep(card, "webservices/uploads/");
        return Http.ok("Your medical history has been updated");
    }

    /**
     * Keeps the client's position; answers whether a personal panic is active, the unread chat
     * counts, and as pending_notification the number of community panics of other members.
     */
    private Object heartbeat(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        c.lat = req.num("client_lat");
        c.lng = req.num("client_lng");
        c.locationAddress = req.get("client_address");
        c.locationAt = System.currentTimeMillis();
        Store.Panic panic = b.store.lastPanic(c.id, "client");
        boolean active = panic != null && panic.active();
        int pending = 0;
        for (Store.Panic p : b.store.panics.values()) {
            if ("community".equals(p.kind) && p.active() && !p.clientId.equals(c.id) && Communities.reaches(b.store, p, c.id)) {
                pending++;
            }
        }
        Map<String, Object> reply = Http.ok("Location saved");
        reply.put("is_active_panic", active);
        reply.put("pending_notification", String.valueOf(pending));
        reply.put("panic_data", b.store.unreadCounts(c.id, active ? panic : null, active ? panic.guardId : null));
        return reply;
    }

    private Object controlRoom(Http.Req req) {
        Map<String, Object> reply = Http.ok("Control room");
        reply.put("control_room_info", Http.map("control_room_id", b.store.controlRoomId,
                "mobile", b.store.controlRoomMobile, "cov_picture", ""));
        return reply;
    }

    private Object funeralCover(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        List<Object> participants = new ArrayList<>();
        for (Store.Participant p : c.participants) {
            participants.add(Http.map("fcp_id", p.id, "fcp_name", p.name, "fcp_surname", p.surname, "fcp_id_number", p.idNumber));
        }
        return Http.map("status", 1, "msg", "Funeral cover", "data",
                Http.map("participant_limit", c.participantLimit, "participants", participants));
    }

    private Object saveParticipant(Http.Req req, boolean update) {
        Store.Client c = b.client(req, "client_id");
        if (!req.has("fcp_id_number") || !req.has("fcp_name") || !req.has("fcp_surname")) {
            return Http.fail("Please enter the ID number, name and surname");
        }
        Store.Participant participant = null;
        for (Store.Participant p : c.participants) {
            if (update && String.valueOf(p.id).equals(req.get("fcp_id"))) participant = p;
            else if (p.idNumber.equals(req.get("fcp_id_number"))) return Http.fail("This ID number is already listed");
        }
        if (update && participant == null) return Http.fail("No such participant");
        if (!update) {
            if (c.participants.size() >= c.participantLimit) return Http.fail("You have reached the participant limit");
            participant = new Store.Participant();
            participant.id = Long.parseLong(b.store.nextId());
            c.participants.add(participant);
        }
        participant.idNumber = req.get("fcp_id_number");
        participant.name = req.get("fcp_name");
        participant.surname = req.get("fcp_surname");
        return Http.ok(update ? "Participant updated" : "Participant added");
    }

    private Object deleteParticipant(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        boolean removed = c.participants.removeIf(p -> String.valueOf(p.id).equals(req.get("fcp_id")));
        return removed ? Http.ok("Participant removed") : Http.fail("No such participant");
    }

    Store.Feed addFeed(String clientId, String subject, String message) {
        Store.Feed feed = new Store.Feed();
        feed.id = b.store.nextId();
        feed.clientId = clientId;
        feed.subject = subject;
        feed.message = message;
        feed.at = System.currentTimeMillis();
        b.store.feeds.add(feed);
        return feed;
    }

    /** The client's notifications, newest first. */
    private Object feeds(Http.Req req) {
        Store.Client c = b.client(req, "user_id");
        List<Store.Feed> mine = new ArrayList<>();
        for (Store.Feed f : b.store.feeds) if (f.clientId == null || f.clientId.equals(c.id)) mine.add(f);
        Collections.reverse(mine);
        List<Object> data = new ArrayList<>();
        for (Store.Feed f : req.pageOf(mine)) {
            data.add(Http.map("msg_id", f.id, "subject", f.subject, "message", f.message, "image", f.image,
                    "created_at", Store.time(f.at)));
        }
        Map<String, Object> reply = Http.ok(data.isEmpty() ? "No notifications" : "Notifications");
        reply.put("data", data);
        return reply;
    }
}
