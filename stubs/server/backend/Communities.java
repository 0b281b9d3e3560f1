// Replacement of the app's backend (the company's web services): Overwatch communities — groups with
// a picture, members and admins; community panics raised to chosen groups and seen by the other
// members; the route to a member; the matching of phone contacts to clients.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Communities {
    private final Backend b;

    Communities(Backend b) {
        this.b = b;
        b.on("common/overwatch_panictype", req -> Panics.types(b.client(req, "client_id"), b.store.overwatchTypes));
        b.on("community/create_community_panic", req -> {
            Store.Panic p = raise(b.client(req, "client_id"), req.get("panic_type"), req.get("group_ids"),
                    req.num("client_lat"), req.num("client_lng"), req.get("panic_address"));
            return Http.ok("Your panic alert has been sent to " + p.groupIds.size()
                    + (p.groupIds.size() == 1 ? " community" : " communities"));
        });
        b.on("community/getOneClientPanicAlerts", req -> Panics.current(b.store, b.client(req, "client_id"), "community"));
        b.on("community/update_panic_status", this::updatePanic);
        b.on("community/getpanicUsersList", this::membersInPanic);
        b.on("community/getcommunityGroupList", this::list);
        b.on("community/addCommunityGroup", this::add);
        b.on("community/editCommunityGroupName", this::rename);
        b.on("community/editCommunityGroupImage", this::picture);
        b.on("community/deletecommunitygroup", this::delete);
        b.on("community/getCommunityGroupUsersList", this::members);
        b.on("community/addCommunityGroupUsers", this::addMembers);
        b.on("community/deleteCommunityGroupUsers", this::removeMember);
        b.on("community/admin_action", this::adminAction);
        b.on("clients/polyline_route", this::route);
        b.on("clients/getClientList", this::matchContacts);
    }

    /** Whether the panic was raised to a community the client belongs to. */
    static boolean reaches(Store s, Store.Panic p, String clientId) {
        for (String id : p.groupIds) {
            Store.Community c = s.communities.get(id);
            if (c != null && c.member(clientId) != null) return true;
        }
        return false;
    }

    Store.Community create(Store.Client owner, String name, Store.Upload picture) {
        Store.Community c = new Store.Community();
        c.id = b.store.nextId();
        c.name = name;
        c.createdAt = System.currentTimeMillis();
        if (picture != null) c.picture = b.store.keep(picture, "webservices/uploads/");
        b.store.communities.put(c.id, c);
        join(c, owner.id, true);
        return c;
    }

    void join(Store.Community c, String clientId, boolean admin) {
        if (b.store.client(clientId) == null || c.member(clientId) != null) return;
        Store.Member m = new Store.Member();
        m.id = b.store.nextId();
        m.clientId = clientId;
        m.admin = admin;
        m.joinedAt = System.currentTimeMillis();
        c.members.add(m);
    }

    /** One panic at a time, to communities the client belongs to. */
    Store.Panic raise(Store.Client c, String typeId, String groupIds, double lat, double lng, String address) {
        Store s = b.store;
        Store.PanicType type = s.type(s.overwatchTypes, typeId);
        if (type == null) throw new Http.Refused("Unknown panic type");
        Store.Panic last = s.lastPanic(c.id, "community");
        if (last != null && last.active()) throw new Http.Refused("You already have an active panic alert");
        List<String> groups = new ArrayList<>();
        for (String id : groupIds.split(",")) {
            Store.Community community = s.communities.get(id.trim());
            if (community == null || community.member(c.id) == null) throw new Http.Refused("You are not a member of community " + id);
            groups.add(community.id);
        }
        if (groups.isEmpty()) throw new Http.Refused("Please choose a community");
        Store.Panic p = Panics.newPanic(s, "community", c.id, type, lat, lng, address);
        p.groupIds = groups;
        return p;
    }

    /** status "2": resolved, "3": cancelled — by the client who raised it. */
    private Object updatePanic(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Panic p = b.store.panics.get(req.get("panic_id"));
        if (p == null || !"community".equals(p.kind) || !p.clientId.equals(c.id)) return Http.fail("No such panic alert");
        if (!p.active()) return Http.fail("This panic alert is already closed");
        String status = req.get("status");
        if (!"2".equals(status) && !"3".equals(status)) return Http.fail("Unknown panic status");
        p.status = status;
        p.endedAt = System.currentTimeMillis();
        return Http.ok("2".equals(status) ? "Your panic alert has been resolved" : "Your panic alert has been cancelled");
    }

    /**
     * A member as the app's PanicAlert reads it; with an active community panic (of this group, when
     * one is given) it carries the panic. The position is the newer of the last heartbeat and the panic.
     */
    private Map<String, Object> memberView(Store.Client client, Store.Member member, Store.Community group) {
        Store s = b.store;
        Store.Panic panic = s.lastPanic(client.id, "community");
        if (panic != null && (!panic.active() || (group != null && !panic.groupIds.contains(group.id)))) panic = null;
        Map<String, Object> view = Http.map("client_id", client.id, "member_id", member == null ? "" : member.id,
                "fname", client.fname, "cov_picture", client.picture, "mobile", Store.phone(client),
                "is_admin", member != null && member.admin ? "1" : "0", "panic", panic == null ? "0" : "1");
        boolean panicNewer = panic != null && (client.locationAt < panic.createdAt || client.lat == 0 && client.lng == 0);
        view.put("client_lat", panicNewer ? panic.lat : client.lat);
        view.put("client_lng", panicNewer ? panic.lng : client.lng);
        if (panic == null) {
            view.put("address", client.locationAddress);
            view.put("created_at", Store.time(member == null ? 0 : member.joinedAt));
            return view;
        }
        List<String> names = new ArrayList<>();
        for (String id : panic.groupIds) {
            Store.Community c = s.communities.get(id);
            if (c != null) names.add(c.name);
        }
        view.put("address", panic.address);
        view.put("created_at", Store.time(panic.createdAt));
        view.put("panic_id", panic.id);
        view.put("type_name", panic.typeName);
        view.put("group_ids", String.join(",", panic.groupIds));
        view.put("group_names", String.join(",", names));
        return view;
    }

    /** The other members of the user's communities whose community panic is active, oldest first. */
    private Object membersInPanic(Http.Req req) {
        Store.Client c = b.client(req, "user_id");
        List<Object> data = new ArrayList<>();
        for (Store.Panic p : b.store.panics.values()) {
            if ("community".equals(p.kind) && p.active() && !p.clientId.equals(c.id) && reaches(b.store, p, c.id)) {
                data.add(memberView(b.store.client(p.clientId), null, null));
            }
        }
        Map<String, Object> reply = Http.ok(data.isEmpty() ? "No members in panic" : "Members in panic");
        reply.put("data", data);
        return reply;
    }

    private Map<String, Object> info(Store.Community c, String clientId) {
        int panics = 0;
        for (Store.Panic p : b.store.panics.values()) {
            if ("community".equals(p.kind) && p.active() && p.groupIds.contains(c.id)) panics++;
        }
        return Http.map("group_id", c.id, "firstname", c.name, "cov_picture", c.picture, "date_add", Store.time(c.createdAt),
                "total_panics", panics, "unread", b.store.unread("community:" + c.id, clientId));
    }

    /** The client's communities, newest first, optionally those whose name holds the search word. */
    private Object list(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        String search = req.get("searchkeyword").toLowerCase();
        List<Store.Community> mine = new ArrayList<>();
        for (Store.Community community : b.store.communities.values()) {
            if (community.member(c.id) != null && community.name.toLowerCase().contains(search)) mine.add(community);
        }
        Collections.reverse(mine);
        List<Object> data = new ArrayList<>();
        for (Store.Community community : req.pageOf(mine)) data.add(info(community, c.id));
        Map<String, Object> reply = Http.ok(data.isEmpty() ? "No communities" : "Communities");
        reply.put("data", data);
        return reply;
    }

    /** The creator becomes its admin; "members" may name more clients. */
    private Object add(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        if (!req.has("group_name")) return Http.fail("Please enter the community name");
        Store.Community community = create(c, req.get("group_name"), req.files.get("cov_picture"));
        for (String id : req.get("members").split(",")) join(community, id.trim(), false);
        Map<String, Object> reply = Http.ok("Community created");
        reply.put("community_info", info(community, c.id));
        return reply;
    }

    private Store.Community asAdmin(Http.Req req, String clientParam) {
        Store.Client c = b.client(req, clientParam);
        Store.Community community = b.store.communities.get(req.get("group_id"));
        if (community == null || community.member(c.id) == null) throw new Http.Refused("No such community");
        if (!community.member(c.id).admin) throw new Http.Refused("Only an admin of the community may do this");
        return community;
    }

    private Object rename(Http.Req req) {
        Store.Community community = asAdmin(req, "client_id");
        if (!req.has("group_name")) return Http.fail("Please enter the community name");
        community.name = req.get("group_name");
        return Http.ok("Community name changed");
    }

    /** Any member may change the picture: the app offers it to every member, not only to admins. */
    private Object picture(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        Store.Community community = b.store.communities.get(req.get("group_id"));
        if (community == null || community.member(c.id) == null) return Http.fail("No such community");
        Store.Upload picture = req.files.get("cov_picture");
        if (picture == null) return Http.fail("No picture given");
        community.picture = b.store.keep(picture, "webservices/uploads/");
        return Http.ok("Community picture changed");
    }

    private Object delete(Http.Req req) {
        Store.Community community = asAdmin(req, "user_id");
        b.store.communities.remove(community.id);
        return Http.ok("Community deleted");
    }

    private Object members(Http.Req req) {
        Store.Client c = b.client(req, "user_id");
        Store.Community community = b.store.communities.get(req.get("group_id"));
        if (community == null || community.member(c.id) == null) return Http.fail("No such community");
        List<Object> data = new ArrayList<>();
        for (Store.Member m : community.members) data.add(memberView(b.store.client(m.clientId), m, community));
        Map<String, Object> reply = Http.ok("Community members");
        reply.put("is_user_admin", community.member(c.id).admin ? "1" : "0");
        reply.put("community_info", info(community, c.id));
        reply.put("data", data);
        return reply;
    }

    private Object addMembers(Http.Req req) {
        Store.Community community = asAdmin(req, "client_id");
        int before = community.members.size();
        for (String id : req.get("members").split(",")) join(community, id.trim(), false);
        int added = community.members.size() - before;
        return added == 0 ? Http.fail("No new members to add") : Http.ok(added + (added == 1 ? " member added" : " members added"));
    }

    /** An admin removes a member, or a member leaves; the last one out deletes the community. */
    private Object removeMember(Http.Req req) {
        Store.Client actor = b.client(req, "user_id");
        Store.Community community = b.store.communities.get(req.get("group_id"));
        if (community == null || community.member(actor.id) == null) return Http.fail("No such community");
        Store.Member target = null;
        for (Store.Member m : community.members) if (m.id.equals(req.get("member_id"))) target = m;
        if (target == null) target = community.member(req.get("client_id"));
        if (target == null) return Http.fail("No such member");
        boolean leaving = target.clientId.equals(actor.id);
        if (!leaving && !community.member(actor.id).admin) return Http.fail("Only an admin of the community may do this");
        community.members.remove(target);
        if (community.members.isEmpty()) {
            b.store.communities.remove(community.id);
        } else if (community.members.stream().noneMatch(m -> m.admin)) {
            community.members.get(0).admin = true;
        }
        return Http.ok(leaving ? "You have left the community" : "Member removed");
    }

    private Object adminAction(Http.Req req) {
        Store.Community community = asAdmin(req, "user_id");
        Store.Member target = null;
        for (Store.Member m : community.members) if (m.id.equals(req.get("member_id"))) target = m;
        if (target == null) return Http.fail("No such member");
        boolean make = "add".equals(req.get("admin_role"));
        if (!make && community.members.stream().filter(m -> m.admin).count() == 1 && target.admin) {
            return Http.fail("A community needs an admin");
        }
        target.admin = make;
        return Http.ok(make ? "Member is now an admin" : "Member is no longer an admin");
    }

    /** The tracked member (client_id) now, and the route to it from the viewer's position. */
    private Object route(Http.Req req) {
        Store.Client member = b.client(req, "client_id");
        Map<String, Object> view = memberView(member, null, null);
        Map<String, Object> reply = Http.ok("Route");
        reply.put("client_info", view);
        reply.put("polyline_data", Geo.route(req.num("user_lat"), req.num("user_lon"),
                (Double) view.get("client_lat"), (Double) view.get("client_lng")));
        return reply;
    }

    /** number_list: {"phone_numbers":[{"contact_id":..,"mobile":".."}]}; answers the contacts that are clients. */
    private Object matchContacts(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        List<Object> data = new ArrayList<>();
        JsonArray numbers = JsonParser.parseString(req.get("number_list")).getAsJsonObject().getAsJsonArray("phone_numbers");
        for (JsonElement element : numbers) {
            JsonObject contact = element.getAsJsonObject();
            String number = Store.digits(contact.get("mobile").getAsString());
            for (Store.Client other : b.store.clients.values()) {
                String mobile = Store.digits(other.mobile);
                if (other != c && !mobile.isEmpty()
                        && Arrays.asList(mobile, Store.digits(other.mobileCode) + mobile).contains(number)) {
                    data.add(Http.map("client_id", other.id, "contact_id", contact.get("contact_id").getAsLong()));
                }
            }
        }
        Map<String, Object> reply = Http.ok("Clients");
        reply.put("data", data);
        return reply;
    }
}
