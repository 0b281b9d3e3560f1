/*
 * Gson model holding a client's participant limit and participant list. When a key is missing,
 * Gson leaves participantLimit at 0 and participants null.
 */
package ca.lantarix.b2b.user.data.rest.funeralcover.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ParticipantList implements Serializable {

    @Expose
    @SerializedName("participant_limit")
    public int participantLimit;
    @Expose
    @SerializedName("participants")
    public List<Participant> participants;
}
