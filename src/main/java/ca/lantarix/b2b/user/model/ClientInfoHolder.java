package ca.lantarix.b2b.user.model;

import ca.lantarix.b2b.user.panic.model.CommunityInfo;

public class ClientInfoHolder {
    public final CommunityInfo config;

    public ClientInfoHolder(CommunityInfo config) {
        this.config = config;
    }
}
