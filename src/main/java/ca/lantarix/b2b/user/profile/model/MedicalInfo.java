/*
 * Maps the server's medical information reply: a status, a message and eight medical fields, each
 * kept as the raw string from JSON. The class has no setters, so its values come only from
 * deserialisation. Every getter returns "" in place of null and keeps whitespace as received, so
 * callers can use the results directly without null checks.
 */
package ca.lantarix.b2b.user.profile.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model for information about client's medical information
 */
public class MedicalInfo implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Stored exactly as sent; no format or value range is checked.
     */
    @SerializedName("blood_type")
    @Expose
    private String bloodType;
    @SerializedName("allergens")
    @Expose
    private String allergens;
    @SerializedName("doctor_name")
    @Expose
    private String doctorName;
    @SerializedName("doctor_number")
    @Expose
    private String doctorNumber;
    @SerializedName("medical_aid")
    @Expose
    private String medicalAid;
    @SerializedName("medical_plan_name")
    @Expose
    private String medicalPlanName;
    @SerializedName("medical_aid_number")
    @Expose
    private String medicalAidNumber;
    /**
     * Only a string is stored here; no image data is held in this object.
     */
    @SerializedName("medical_aid_card_front")
    @Expose
    private String medicalAidCardFront;

    /**
     * A missing or null value in the JSON comes back as "", so callers cannot tell an absent field
     * from an empty one.
     */
    public String getAllergens() {
        return StringUtils.nullToEmpty(allergens);
    }

    public String getBloodType() {
        return StringUtils.nullToEmpty(bloodType);
    }

    public String getDoctorNumber() {
        return StringUtils.nullToEmpty(doctorNumber);
    }

    public String getDoctorName() {
        return StringUtils.nullToEmpty(doctorName);
    }

    public String getMedicalAid() {
        return StringUtils.nullToEmpty(medicalAid);
    }

    public String getMedicalAidCardFront() {
        return StringUtils.nullToEmpty(medicalAidCardFront);
    }

    public String getMedicalAidNumber() {
        return StringUtils.nullToEmpty(medicalAidNumber);
    }

    public String getMedicalPlanName() {
        return StringUtils.nullToEmpty(medicalPlanName);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    /**
     * Returned untrimmed; whatever compares it must match the server's exact text.
     */
    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

}
