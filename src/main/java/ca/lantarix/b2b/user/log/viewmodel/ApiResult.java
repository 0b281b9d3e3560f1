/*
 * Immutable API response holding a code, a message and typed data; the empty constructor gives
 * code 0, an empty message and null data.
 */
package ca.lantarix.b2b.user.log.viewmodel;

public final class ApiResult<T> {
    public final int code;
    public final String message;
    public final T data;

    public ApiResult() {
        this(0,0,"",null);
    }


    public ApiResult(int code, int status, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
