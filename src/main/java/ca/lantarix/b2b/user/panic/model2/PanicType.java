/*
 * Describes one selectable panic type by id, display name and image, read from panic_type_id,
 * type_name and image, with getters that pass each field through StringUtils.nullToEmpty.
 */
package ca.lantarix.b2b.user.panic.model2;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanicType implements Serializable{

    public String getPanicTypeId() {
        return StringUtils.nullToEmpty(panicTypeId);
    }

    public String getImage() {
        return StringUtils.nullToEmpty(image);
    }

    public String getTypeName() {
        return StringUtils.nullToEmpty(typeName);
    }

    @Expose
    @SerializedName("panic_type_id")
    private String panicTypeId;

    @Expose
    @SerializedName("type_name")
    private String typeName;

    @Expose
    @SerializedName("image")
    private String image;
}
