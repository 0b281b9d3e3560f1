/*
 * Gson model for a "text" entry. getText returns an empty string when the text is missing.
 */
package ca.lantarix.b2b.user.data.rest.directions.models;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TextValue implements Serializable {
    @SerializedName("text")
    @Expose
    private String text;

    public String getText() {
        return StringUtils.nullToEmpty(text);
    }
}
