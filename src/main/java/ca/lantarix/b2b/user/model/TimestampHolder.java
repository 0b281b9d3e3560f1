package ca.lantarix.b2b.user.model;

public final class TimestampHolder {
    public final int version;
    public final long timestamp;

    public TimestampHolder(long timestamp) {
        this.version = 3;
        this.timestamp = timestamp;
    }
}
