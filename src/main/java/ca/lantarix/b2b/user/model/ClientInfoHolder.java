/*
 * Carries one CommunityInfo in a final field, set once by the constructor.
 */
package ca.lantarix.b2b.user.model;

import ca.lantarix.b2b.user.panic.model.CommunityInfo;

public class ClientInfoHolder {
    public final CommunityInfo community;

    public ClientInfoHolder(CommunityInfo community) {
        this.community = community;
    }
}
