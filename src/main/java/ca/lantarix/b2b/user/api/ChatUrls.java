/*
 * Builds chat URLs for a client's conversations with a community group, the control room, a guard
 * or a panic. Each is a base-URL path plus query parameters passed to StringUtils.buildUrl. Each
 * method takes the client id first and adds the current company id from the App singleton.
 */
package ca.lantarix.b2b.user.api;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class ChatUrls {
    /**
     * Builds the community group chat URL; the message text goes into the URL itself as the data
     * query parameter, not into a request body.
     */
    public static String communityChatUrl(String clientId, String communityGroupId, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        params.put("client_id", clientId);
        params.put("community_group_id", communityGroupId);
        params.put("data", content);
        return StringUtils.buildUrl(ApiUrls.baseUrl() + "community/communitygroupChat", params);
    }

    /**
     * @param controlRoomId - control room id.
     * @param clientId      - client id.
     * @return client control room chat url.
     */
    public static String clientControlRoomChatUrl(String clientId, String controlRoomId) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        // The control room id is sent under the user_id key, not under a control-room-specific
        // one.
        params.put("user_id", controlRoomId);
        params.put("client_id", clientId);
        return StringUtils.buildUrl(ApiUrls.baseUrl() + "chat/clientWithControlRoomChat", params);
    }

    /**
     * @param guardId  - guard id.
     * @param clientId - client id.
     * @return client guard chat url.
     */
    public static String clientGuardChatUrl(String clientId, String guardId) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        // Callers pass clientId first even though the parameter docs list guardId first; the same
        // order holds for the panic variant.
        params.put("guard_id", guardId);
        params.put("client_id", clientId);
        return StringUtils.buildUrl(ApiUrls.baseUrl() + "chat/clientWithGuardChat", params);
    }

    /**
     * @param panicId  - panic id.
     * @param clientId - client id.
     * @return client panic chat url.
     */
    public static String clientPanicChatUrl(String clientId, String panicId) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        params.put("panic_id", panicId);
        params.put("client_id", clientId);
        return StringUtils.buildUrl(ApiUrls.baseUrl() + "chat/clientWithPanicChat", params);
    }
}
