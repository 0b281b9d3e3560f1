// Replacement of the app's backend (the company's web services): the chats — attachment uploads and
// the chat pages the app shows in WebViews (control room, guard, panic, community), built from the
// stored messages; a page's own form posts a text message, and viewing a page marks it read.
package backend;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Chats {
    private final Backend b;

    Chats(Backend b) {
        this.b = b;
        b.on("chat/send_attachment", this::attachment);
        b.on("chat/clientWithControlRoomChat", req -> page(req, "controlroom", req.get("user_id"), "Control room chat"));
        b.on("chat/clientWithGuardChat", req -> page(req, "guard", req.get("guard_id"), "Guard chat"));
        b.on("chat/clientWithPanicChat", req -> page(req, "panic", req.get("panic_id"), "Panic chat"));
        b.on("community/communitygroupChat", req -> page(req, "community", req.get("community_group_id"), "Community chat"));
    }

    /** The stored chat a type and id name, as the app's push names the chat types. */
    static String key(String chatType, String targetId, String clientId) {
        switch (chatType) {
            case "controlroom": return "controlroom:" + clientId;
            case "guard": return "guard:" + targetId + ":" + clientId;
            case "panic": return "panic:" + targetId;
            case "community": return "community:" + targetId;
            default: throw new IllegalArgumentException("chat type " + chatType);
        }
    }

    /** Checks that the client may use the chat; answers the chat's key. */
    private String open(Store.Client c, String chatType, String targetId) {
        Store s = b.store;
        boolean allowed;
        switch (chatType) {
            case "controlroom": allowed = s.controlRoomId.equals(targetId); break;
            case "guard": allowed = s.guards.containsKey(targetId); break;
            case "panic": {
                Store.Panic p = s.panics.get(targetId);
                allowed = p != null && c.id.equals(p.clientId);
                break;
            }
            default: {
                Store.Community community = s.communities.get(targetId);
                allowed = community != null && community.member(c.id) != null;
            }
        }
        if (!allowed) throw new Http.Refused("You are not part of this chat");
        return key(chatType, targetId, c.id);
    }

    /** The target is told by which id part comes with the file. */
    private Object attachment(Http.Req req) {
        Store.Client c = b.client(req, "client_id");
        String chat;
        if (req.has("panic_id")) chat = open(c, "panic", req.get("panic_id"));
        else if (req.has("control_room_user_id")) chat = open(c, "controlroom", req.get("control_room_user_id"));
        else if (req.has("guard_id")) chat = open(c, "guard", req.get("guard_id"));
        else if (req.has("community_group_id")) chat = open(c, "community", req.get("community_group_id"));
        else return Http.fail("No chat given");
        Store.Upload file = req.files.get("attachment");
        if (file == null) return Http.fail("No attachment given");
        b.store.post(chat, c.id, c.fname, "", b.store.keep(file, "chat_attachment/"));
        return Http.ok("Attachment sent");
    }

    private Object page(Http.Req req, String chatType, String targetId, String title) {
        Store.Client c = b.store.client(req.get("client_id"));
        if (c == null) return new Http.Page(title, "<p>Unknown client.</p>");
        String chat;
        try {
            chat = open(c, chatType, targetId);
        } catch (Http.Refused refused) {
            return new Http.Page(title, "<p>" + Http.esc(refused.getMessage()) + "</p>");
        }
        if ("POST".equals(req.method) && req.has("message")) b.store.post(chat, c.id, c.fname, req.get("message"), "");
        b.store.markRead(chat, c.id);
        Map<String, String> names = new HashMap<>();
        if (req.has("data")) {
            try {
                List<Map<String, String>> members = Http.GSON.fromJson(req.get("data"),
                        new TypeToken<List<Map<String, String>>>() { }.getType());
                for (Map<String, String> m : members) names.put(m.get("client_id"), m.get("client_name"));
            } catch (RuntimeException ignored) {
                // names stay the stored ones
            }
        }
        StringBuilder body = new StringBuilder("<div id=\"messages\">");
        for (Store.Message m : b.store.chat(chat)) {
            boolean mine = c.id.equals(m.senderId);
            String name = mine ? "You" : names.getOrDefault(m.senderId, m.senderName);
            body.append("<div class=\"message ").append(mine ? "mine" : "theirs").append("\"><b>").append(Http.esc(name))
                    .append("</b> <small>").append(Store.time(m.at)).append("</small><br>");
            if (m.url.isEmpty()) {
                body.append("<span>").append(Http.esc(m.text)).append("</span>");
            } else {
                String url = Http.esc(m.url);
                body.append("<a href=\"").append(url).append("\" onclick=\"Android.handleimageClick('").append(url)
                        .append("');return false;\"><img src=\"").append(url).append("\" width=\"160\"></a>");
            }
            body.append("</div>");
        }
        body.append("</div><form method=\"post\"><input name=\"message\" placeholder=\"Type a message\">")
                .append("<button type=\"submit\">Send</button>")
                .append("<button type=\"button\" onclick=\"Android.handleClick('attachment')\">Attach</button></form>");
        return new Http.Page(title, body.toString());
    }

    /** A message to the client from the control room, a guard, or (community) from a member. */
    void postFromOtherSide(String chatType, String targetId, String clientId, String text) {
        Store s = b.store;
        String chat = key(chatType, targetId, clientId);
        switch (chatType) {
            case "guard": {
                Store.Guard g = s.guards.get(targetId);
                s.post(chat, g.id, g.fname + " " + g.lname, text, "");
                break;
            }
            case "community":
                s.post(chat, clientId, s.client(clientId).fname, text, "");
                break;
            default:
                s.post(chat, "controlroom", "Control room", text, "");
        }
    }
}
