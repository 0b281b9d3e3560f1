/*
 * PhoneNumber holds a dial code and a local number, plus a complete number that Gson maps from
 * mobile_code, phone and complete_number. Its getters replace null fields with "" in place. When
 * the complete number is blank, getCompleteNumber builds it from the other two parts and stores
 * the result. equals and hashCode both use the getters, so these defaults apply before any
 * comparison.
 */
package ca.lantarix.b2b.user.data.common;

import androidx.annotation.Keep;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class PhoneNumber implements Serializable {
    @SerializedName("mobile_code")
    @Expose
    protected String dialCode = "";

    @SerializedName("phone")
    @Expose
    protected String number = "";

    @SerializedName("complete_number")
    @Expose
    protected String completeNumber = null;

    /**
     * Reading through the getters can change both objects: it replaces nulls and fills in a blank
     * complete number.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhoneNumber)) return false;
        PhoneNumber that = (PhoneNumber) o;
        return getNumber().equals(that.getNumber()) &&
                getDialCode().equals(that.getDialCode()) &&
                getCompleteNumber().equals(that.getCompleteNumber());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNumber(), getDialCode(), getCompleteNumber());
    }

    /**
     * The joined value is cached in the field. If the dial code or number changes later, the
     * complete number stays the same until it is set back to null or blank.
     */
    public String getCompleteNumber() {
        if (StringUtils.isBlank(completeNumber)) {
            completeNumber = StringUtils.joinWords(getDialCode(), getNumber());
        }
        return completeNumber;
    }

    public String getDialCode() {
        if (dialCode == null) {
            dialCode = "";
        }
        return dialCode;
    }

    public String getNumber() {
        if (number == null) {
            number = "";
        }
        return number;
    }

    public void setCompleteNumber(String completeNumber) {
        this.completeNumber = completeNumber;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
