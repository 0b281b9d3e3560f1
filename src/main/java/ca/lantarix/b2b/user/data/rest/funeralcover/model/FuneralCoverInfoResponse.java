/*
 * Gson model of the funeral cover info reply: an integer status, a message and a ParticipantList
 * payload. Gson leaves each of these at 0 or null when its key is absent.
 */
package ca.lantarix.b2b.user.data.rest.funeralcover.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FuneralCoverInfoResponse implements Serializable {

    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("msg")
    public String msg;
    @Expose
    @SerializedName("data")
    public ParticipantList data;
}
