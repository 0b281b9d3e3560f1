/*
 * Gson model for one community entry, holding its group id, name, picture, add date and two
 * counters. It is Serializable so that it can be passed inside Android bundles or intents.
 */
package ca.lantarix.b2b.user.panic.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommunityInfo implements Serializable {

    @Expose
    @SerializedName("group_id")
    public String groupId;

    @Expose
    @SerializedName("firstname")
    public String firstName;

    @Expose
    @SerializedName("cov_picture")
    public String covPicture;

    @Expose
    @SerializedName("date_add")
    public String dateAdd;

    /**
     * Because the class has a no-argument constructor, Gson keeps this initial 0 when the key is
     * missing from the JSON.
     */
    @Expose
    @SerializedName("total_panics")
    public int totalPanics = 0;

    @Expose
    @SerializedName("unread")
    public int unread = 0;

}
