/*
 * Country holds a country's name, phone code and two-letter code as read by Gson from the keys
 * "name", "phone-code" and "alpha-2". Each getter passes the stored value through
 * StringUtils.nullToEmpty and then trims it.
 */
package ca.lantarix.b2b.user.data.common;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone-code")
    @Expose
    private String phoneCode;

    @SerializedName("alpha-2")
    @Expose
    private String alpha2;

    public Country() {
    }

    public Country(String name, String phoneCode, String alpha2) {
        this.name = name;
        this.phoneCode = phoneCode;
        this.alpha2 = alpha2;
    }

    public String getAlpha2() {
        return StringUtils.nullToEmpty(alpha2).trim();
    }

    public String getName() {
        return StringUtils.nullToEmpty(name).trim();
    }

    public String getPhoneCode() {
        return StringUtils.nullToEmpty(phoneCode).trim();
    }

    public void setAlpha2(String alpha2) {
        this.alpha2 = alpha2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    /**
     * The values are read through the other country's getters, so this object receives trimmed
     * values rather than the raw strings.
     */
    public void copyFrom(Country country) {
        setPhoneCode(country.getPhoneCode());
        setName(country.getName());
        setAlpha2(country.getAlpha2());
    }

    /**
     * Returns the trimmed name, so any view that prints a Country with toString shows only the
     * name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
