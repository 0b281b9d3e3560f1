/*
 * Requests that hosted fragments make of their host: opening screens, and toggling the bottom bar
 * and the track-all button.
 */
package ca.lantarix.b2b.user.ui.hailo;

public interface HailoCallbacks {

    void openDeviceTracking(long deviceId);

    void hideBottomNav();

    void showBottomNav();

    void openEditDevice(long deviceId);

    void setTrackAllVisible(boolean visible);
}
