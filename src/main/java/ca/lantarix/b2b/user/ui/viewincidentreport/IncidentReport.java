/*
 * Gson model for an incident report response. The top-level object holds a single report_data
 * object, and every field in it is read as a string. Both classes are Serializable, so a parsed
 * report can travel as an Intent extra to the viewing screen, which copies each field into a text
 * box. A field can be null whenever its key is missing or null in the JSON.
 */
package ca.lantarix.b2b.user.ui.viewincidentreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IncidentReport implements Serializable {

    /**
     * Null when the response has no report_data key, in which case the viewer leaves every field
     * blank.
     */
    @Expose
    @SerializedName("report_data")
    public IncidentReportData reportData;

    public static class IncidentReportData implements Serializable {

        @Expose
        @SerializedName("case_number")
        public String caseNumber;

        @Expose
        @SerializedName("control_room_operator")
        public String controlRoomOperator;

        @Expose
        @SerializedName("outcome_of_incident")
        public String outcomeOfIncident;

        @Expose
        @SerializedName("nature_of_panic")
        public String natureOfPanic;

        @Expose
        @SerializedName("client")
        public String client;

        @Expose
        @SerializedName("client_contact_number")
        public String clientContactNumber;

        @Expose
        @SerializedName("guard_name_rank")
        public String guardNameRank;

        @Expose
        @SerializedName("vehicle_reg_num")
        public String vehicleRegNum;

        /**
         * Dates and times stay as the server's strings, since nothing here parses or formats them.
         */
        @Expose
        @SerializedName("incident_date_time")
        public String incidentDateTime;

        @Expose
        @SerializedName("activation_date_time")
        public String activationDateTime;

        @Expose
        @SerializedName("incident_location")
        public String incidentLocation;

        @Expose
        @SerializedName("recovered_location")
        public String recoveredLocation;

        @Expose
        @SerializedName("starting_time")
        public String startingTime;

        @Expose
        @SerializedName("recovered_time")
        public String recoveredTime;

        @Expose
        @SerializedName("stand_down_time")
        public String standDownTime;

        @Expose
        @SerializedName("time_at_location")
        public String timeAtLocation;

        @Expose
        @SerializedName("total_time")
        public String totalTime;

        @Expose
        @SerializedName("saps_station")
        public String sapsStation;

        @Expose
        @SerializedName("saps_case_number_cluster")
        public String sapsCaseNumberCluster;

        @Expose
        @SerializedName("saps_officer_name_rank")
        public String sapsOfficerNameRank;

        @Expose
        @SerializedName("saps_officer_number")
        public String sapsOfficerNumber;

        @Expose
        @SerializedName("client_communication_date_time")
        public String clientCommunicationDateTime;

        /**
         * Answers like this one are kept as plain strings and shown as received, not as booleans.
         */
        @Expose
        @SerializedName("was_client_alone")
        public String wasClientAlone;

        @Expose
        @SerializedName("is_client_detail_correct")
        public String isClientDetailCorrect;

        @Expose
        @SerializedName("client_last_location")
        public String clientLastLocation;

        @Expose
        @SerializedName("client_vehicle_damage")
        public String clientVehicleDamage;

        @Expose
        @SerializedName("suspect_description")
        public String suspectDescription;

        @Expose
        @SerializedName("exact_time_assist_client")
        public String exactTimeAssistClient;
    }
}
