/*
 * Wraps the reply that lists panic types: status and msg strings plus a list of PanicType.
 */
package ca.lantarix.b2b.user.panic.model2;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PanicTypesResponse implements Serializable{

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    /**
     * The list sits under panic_types rather than data, unlike PanicHistoryResponse, and is
     * returned through CollectionUtils.nonNullList.
     */
    public List<PanicType> getPanicTypes() {
        return CollectionUtils.nonNullList(panicTypes);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("panic_types")
    private List<PanicType> panicTypes;
}
