/*
 * Represents one entry of a panic history list, mapping the panic id, type, type image, guard id,
 * creation time and two separate status fields from JSON, and returns each value through
 * StringUtils.nullToEmpty.
 */
package ca.lantarix.b2b.user.panic.model2;

import ca.lantarix.b2b.user.client.api.model.UnreadCounts;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PanicHistoryItem extends UnreadCounts {

    public String getCreatedAt() {
        return StringUtils.nullToEmpty(createdAt);
    }

    public String getGuardId() {
        return StringUtils.nullToEmpty(guardId);
    }

    public String getPanicId() {
        return StringUtils.nullToEmpty(panicId);
    }

    public String getPanicTypeImage() {
        return StringUtils.nullToEmpty(panicTypeImage);
    }

    public String getPanicType() {
        return StringUtils.nullToEmpty(panicType);
    }

    /**
     * getPanicStatus reads panic_status and getStatus reads status; they are two separate fields,
     * not aliases of one value.
     */
    public String getPanicStatus() {
        return StringUtils.nullToEmpty(panicStatus);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }


    @Expose
    @SerializedName("panic_id")
    private String panicId;
    @Expose
    @SerializedName("panic_type")
    private String panicType;
    @Expose
    @SerializedName("guard_id")
    private String guardId;
    /**
     * created_at is kept as the raw string, and no parsing into a date happens here.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("panic_type_image")
    private String panicTypeImage;
    @Expose
    @SerializedName("panic_status")
    private String panicStatus;
    @Expose
    @SerializedName("status")
    private String status;
}
