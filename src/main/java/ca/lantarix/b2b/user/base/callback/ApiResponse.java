package ca.lantarix.b2b.user.base.callback;

import b.b.c.x.a_2;
import b.b.c.x.c_2;

import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;

/**
 * Getters never return null; a field missing from the response reads as an empty string.
 */
public class ApiResponse implements Serializable {
    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("msg")
    private String message;

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }
}
