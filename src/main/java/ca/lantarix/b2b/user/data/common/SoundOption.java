/*
 * Immutable holder pairing a notification channel id and its display name with a sound resource
 * id; all three are public final fields set once.
 */
package ca.lantarix.b2b.user.data.common;

/**
 * An alert notification channel and the sound it plays. A soundResId of 0 means the default sound.
 */
public class SoundOption {
    public final String channelId;
    public final String name;
    public final int soundResId;

    public SoundOption(String channelId, String name, int soundResId) {
        this.channelId = channelId;
        this.name = name;
        this.soundResId = soundResId;
    }
}
