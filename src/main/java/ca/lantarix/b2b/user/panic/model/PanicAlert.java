/*
 * Gson model of one panic alert, holding who raised it, the panic type, the time, the address, the
 * coordinates, the phone number and the related groups. Every field is public and mutable. Every
 * field except the two coordinates is kept as a string, so numeric ids and the admin flag must be
 * parsed by their readers.
 */
package ca.lantarix.b2b.user.panic.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanicAlert implements Serializable {

    @Expose
    @SerializedName("fname")
    public String fname;

    @Expose
    @SerializedName("panic")
    public String panic;

    @Expose
    @SerializedName("cov_picture")
    public String covPicture;

    /**
     * The admin flag arrives as a string, not a boolean, so callers must compare its text.
     */
    @Expose
    @SerializedName("is_admin")
    public String isAdmin;

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    @Expose
    @SerializedName("type_name")
    public String typeName;


    @Expose
    @SerializedName("client_id")
    public String clientId;

    @Expose
    @SerializedName("member_id")
    public String memberId;

    @Expose
    @SerializedName("address")
    public String address;

    /**
     * The group ids and group names each arrive as a single string, not as a list.
     */
    @Expose
    @SerializedName("group_ids")
    public String groupIds;


    @Expose
    @SerializedName("group_names")
    public String groupNames;

    /**
     * The coordinates are primitive doubles, so a missing key leaves them at 0.0 rather than null.
     */
    @Expose
    @SerializedName("client_lat")
    public double clientLat;

    @Expose
    @SerializedName("client_lng")
    public double clientLng;

    @Expose
    @SerializedName("mobile")
    public String mobile;

    @Expose
    @SerializedName("panic_id")
    public String panicId;
}
