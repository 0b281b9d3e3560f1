/*
 * Holds a device id alongside a page number that the constructor always sets to 3.
 */
package ca.lantarix.b2b.user.model;

public final class TimestampHolder {
    public final int page;
    public final long deviceId;

    public TimestampHolder(long deviceId) {
        this.page = 3;
        this.deviceId = deviceId;
    }
}
