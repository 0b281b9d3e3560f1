/*
 * Maps the client profile JSON from the server into fields, while the getters never return null.
 * Some getters also trim whitespace: the client id, name, picture, email, mobile and message. The
 * status, mobile code and API key are returned untrimmed. copyFrom moves the editable fields of
 * another profile into this one through those getters, so the copied values arrive normalised.
 */
package ca.lantarix.b2b.user.profile.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model for information about client's profile
 */
public class ClientProfile implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("client_id")
    @Expose
    private String clientId;
    @SerializedName("fname")
    @Expose
    private String firstName;
    @SerializedName("cov_picture")
    @Expose
    private String covPicture;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("mobile_code")
    @Expose
    private String mobileCode;
    @SerializedName("google_api_key")
    @Expose
    private String googleApiKey;
    /**
     * Public and defaults to 0 when the key is absent from the JSON; copyFrom does not copy it.
     */
    @SerializedName("device_management")
    @Expose
    public int deviceManagement = 0;

    public String getCovPicture() {
        // Returns "" for a null value and strips surrounding whitespace, so "  a.jpg " becomes
        // "a.jpg".
        return StringUtils.nullToEmpty(covPicture).trim();
    }

    public String getMobileCode() {
        // Not trimmed, unlike the mobile number.
        return StringUtils.nullToEmpty(mobileCode);
    }

    public String getEmail() {
        return StringUtils.nullToEmpty(email).trim();
    }

    public String getFirstName() {
        return StringUtils.nullToEmpty(firstName).trim();
    }

    public String getGoogleApiKey() {
        return StringUtils.nullToEmpty(googleApiKey);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile).trim();
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg).trim();
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    public String getClientId() {
        return StringUtils.nullToEmpty(clientId).trim();
    }

    public void setCovPicture(String covPicture) {
        this.covPicture = covPicture;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Copies seven fields through the other profile's getters, so a null field in the source
     * becomes "" here and padded values arrive trimmed. The status, message and device management
     * value are not copied, and a null argument throws NullPointerException.
     */
    public void copyFrom(ClientProfile other) {
        setClientId(other.getClientId());
        setFirstName(other.getFirstName());
        setCovPicture(other.getCovPicture());
        setEmail(other.getEmail());
        setMobile(other.getMobile());
        setMobileCode(other.getMobileCode());
        setGoogleApiKey(other.getGoogleApiKey());
    }

}
