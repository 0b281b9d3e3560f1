/*
 * Gson model of one funeral cover participant. Its fcpId is the value the delete and update calls
 * send as fcp_id, and the other fields use the same JSON names as the add and update query
 * parameters.
 */
package ca.lantarix.b2b.user.data.rest.funeralcover.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Participant implements Serializable {

    @Expose
    @SerializedName("fcp_id")
    public long fcpId;
    @Expose
    @SerializedName("fcp_name")
    public String fcpName;
    @Expose
    @SerializedName("fcp_surname")
    public String fcpSurname;
    @Expose
    @SerializedName("fcp_id_number")
    public String fcpIdNumber;
}
