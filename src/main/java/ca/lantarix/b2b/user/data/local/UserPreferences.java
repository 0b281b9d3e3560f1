/*
 * Keeps the signed-in client's profile, last known location, sync time, panic state and push token
 * in three SharedPreferences files. Profile and settings go in b2b-async, location and panic data
 * in b2b-sync, and the token in fcm_prefs. Every write uses commit, so the value is on disk before
 * the setter returns. Panic state is stored as a JSON PanicResponse string: getControlRoomInfo
 * parses it on each read and acceptControlRoom rewrites it. The tracking checks build on
 * isLoggedIn and on that parsed state.
 */
package ca.lantarix.b2b.user.data.local;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ca.lantarix.b2b.user.client.api.model.ControlRoomInfo;
import ca.lantarix.b2b.user.client.api.model.PanicResponse;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stores user preferences, also frequently accessed data
 */

public class UserPreferences {
    private static final String TAG = UserPreferences.class.getSimpleName();
    private final SharedPreferences asyncPrefs;
    private final SharedPreferences syncPrefs;
    private final SharedPreferences fcmPrefs;
    /**
     * Reused both to parse and to write the stored PanicResponse JSON.
     */
    private final Gson gson = new Gson();

    public UserPreferences(Application application) {
        // The three files are separate. clearSession empties only the first two, so the FCM token
        // survives it.
        this.asyncPrefs = application.getSharedPreferences("b2b-async", Context.MODE_PRIVATE);
        this.syncPrefs = application.getSharedPreferences("b2b-sync", Context.MODE_PRIVATE);
        this.fcmPrefs = application.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE);
    }

    public void setOverwatchPanicActive(boolean active) {
        // Kept in the sync file, so clearSession resets it to false.
        this.syncPrefs.edit().putBoolean("is_overwatch_panic_active", active).commit();
    }

    public void setSatelliteMode(boolean enabled) {
        this.asyncPrefs.edit().putBoolean("satellite_mode", enabled).commit();
    }

    public void saveUserProfile(ClientProfile clientProfile) {
        SharedPreferences.Editor edit = this.asyncPrefs.edit();
        // Overwrites the profile keys in one commit; the Google key and cc_id are left untouched.
        edit.putString("user_id", clientProfile.getClientId());
        edit.putString("full_name", clientProfile.getFirstName());
        edit.putString("avatar", clientProfile.getCovPicture());
        edit.putString("email_address", clientProfile.getEmail());
        // The number is stored normalized, so getMobileNumber and getUserProfile return that form
        // rather than the raw mobile.
        edit.putString("mobile_number", StringUtils.normalizePhone(clientProfile.getMobile()));
        edit.putString("dial_code", clientProfile.getMobileCode());
        // Only deviceManagement 1 counts as enabled, so a profile saved with 2 comes back from
        // getUserProfile as 0.
        edit.putBoolean("hailo_enabled", clientProfile.deviceManagement == 1);
        edit.commit();
    }

    public void setLocationSyncResponse(String response) {
        this.syncPrefs.edit().putString("location_sync_response", response).commit();
    }

    /**
     * @return avatar raw value
     */
    public String getAvatar() {
        return StringUtils.nullToEmpty(this.asyncPrefs.getString("avatar", ""));
    }

    public String getCurrentAddress() {
        return StringUtils.nullToEmpty(this.syncPrefs.getString("current_address", ""));
    }

    public LatLng getCurrentLatLng() {
        return new LatLng(getCurrentLat(), getCurrentLng());
    }

    public double getCurrentLat() {
        // Doubles are stored as their raw long bits, since SharedPreferences has no double type.
        // The default 0 decodes to 0.0, so an unsaved position reads as 0,0.
        return Double.longBitsToDouble(this.syncPrefs.getLong("current_pos_lat", 0));
    }

    public double getCurrentLng() {
        return Double.longBitsToDouble(this.syncPrefs.getLong("current_pos_lng", 0));
    }

    public String getFcmToken() {
        return StringUtils.nullToEmpty(this.fcmPrefs.getString("fcm_token", ""));
    }

    public String getFullName() {
        return StringUtils.nullToEmpty(this.asyncPrefs.getString("full_name", ""));
    }

    public String getGoogleApiKey() {
        return StringUtils.nullToEmpty(this.asyncPrefs.getString("key", ""));
    }

    /**
     * 0 means no contact sync has been recorded.
     */
    public long getLastContactSyncOn() {
        return this.syncPrefs.getLong("last_contact_sync_on", 0);
    }

    public PanicResponse getControlRoomInfo() {
        return parseControlRoomInfo(this.syncPrefs.getString("location_sync_response", ""));
    }

    /**
     * Gson returns null for an empty string. So a response that was never saved, and malformed
     * JSON (logged first), both end as a new default PanicResponse, never as null.
     */
    public PanicResponse parseControlRoomInfo(String json) {
        PanicResponse panicResponse = null;
        try {
            panicResponse = this.gson.fromJson(json, PanicResponse.class);
        } catch (Exception e) {
            Logger.logError(TAG, "getControlRoomInfo", e);
        }
        return panicResponse == null ? new PanicResponse() : panicResponse;
    }

    public String getMobileNumber() {
        return StringUtils.nullToEmpty(this.asyncPrefs.getString("mobile_number", ""));
    }

    public ClientProfile getUserProfile() {
        ClientProfile clientProfile = new ClientProfile();
        clientProfile.setClientId(this.asyncPrefs.getString("user_id", ""));
        clientProfile.setFirstName(this.asyncPrefs.getString("full_name", ""));
        clientProfile.setCovPicture(this.asyncPrefs.getString("avatar", ""));
        clientProfile.setEmail(this.asyncPrefs.getString("email_address", ""));
        clientProfile.setMobile(this.asyncPrefs.getString("mobile_number", ""));
        clientProfile.setMobileCode(this.asyncPrefs.getString("dial_code", ""));
        // The key comes from setGoogleApiKey, not from saveUserProfile.
        clientProfile.setGoogleApiKey(this.asyncPrefs.getString("key", ""));
        clientProfile.deviceManagement = this.asyncPrefs.getBoolean("hailo_enabled", false) ? 1 : 0;
        return clientProfile;
    }

    public String getCcId() {
        return StringUtils.nullToEmpty(this.asyncPrefs.getString("cc_id", ""));
    }

    public String getUserId() {
        return StringUtils.nullToEmpty(this.asyncPrefs.getString("user_id", ""));
    }

    public boolean isHailoEnabled() {
        return this.asyncPrefs.getBoolean("hailo_enabled", false);
    }

    public boolean isLoggedIn() {
        // True only while a non-empty user_id is stored. clearSession makes it false.
        return !getUserId().isEmpty();
    }

    public boolean isOverwatchPanicActive() {
        return this.syncPrefs.getBoolean("is_overwatch_panic_active", false);
    }

    public boolean isPanicActive() {
        // Parses the stored JSON afresh on every call.
        return getControlRoomInfo().isActivePanic();
    }

    public boolean isSatelliteMode() {
        return this.asyncPrefs.getBoolean("satellite_mode", false);
    }

    public void clearSession() {
        // Two separate commits; panic state, location and last sync time are lost together with
        // the profile.
        this.asyncPrefs.edit().clear().commit();
        this.syncPrefs.edit().clear().commit();
    }

    public void acceptControlRoom(ControlRoomInfo controlRoomInfo) {
        // Read, modify, write back: the stored response is parsed, the control room is recorded on
        // it, and the whole object is serialized again.
        AndroidUtils.runSafely(TAG, () -> {
            PanicResponse panicResponse = getControlRoomInfo();
            panicResponse.acceptControlRoom(controlRoomInfo);
            setLocationSyncResponse(this.gson.toJson(panicResponse));
        });
    }

    public void saveCurrentLocation(double lat, double lng, String country, String address, String iso) {
        // All five values go in one commit, with null strings stored as empty.
        this.syncPrefs.edit()
                .putLong("current_pos_lat", Double.doubleToLongBits(lat))
                .putLong("current_pos_lng", Double.doubleToLongBits(lng))
                .putString("current_country", StringUtils.nullToEmpty(country))
                .putString("current_address", StringUtils.nullToEmpty(address))
                .putString("current_iso", StringUtils.nullToEmpty(iso))
                .commit();
    }

    public void setFcmToken(String token) {
        this.fcmPrefs.edit().putString("fcm_token", StringUtils.nullToEmpty(token)).commit();
    }

    public void setGoogleApiKey(String key) {
        // A null key removes the entry, after which getGoogleApiKey returns empty.
        this.asyncPrefs.edit().putString("key", key).commit();
    }

    public void setLastContactSyncOn(long time) {
        this.syncPrefs.edit().putLong("last_contact_sync_on", time).commit();
    }

    /**
     * Location tracking runs for the signed-in client: nothing stores a separate setting, and
     * every report carries that client's id. Signing out turns it off.
     */
    public boolean isTrackingEnabled() {
        return isLoggedIn();
    }

    /**
     * Tracking must go on while a panic (personal or Overwatch) is active.
     */
    public boolean isTrackingRequired() {
        return isPanicActive() || isOverwatchPanicActive();
    }
}
