/*
 * Drives the profile edit screen and follows the data from the form to the fake backend's client
 * record. After a save, the screen reloads the saved profile into user preferences, and the hub
 * and a reopened form show it from there. The tests cover a full edit with a place search and an
 * avatar, a changed mobile number that is saved only once its OTP sheet verifies the sent code,
 * the form launched directly for editing, and the order of validation messages. The edit/save
 * button is tapped once to unlock the form before typing and once more to save.
 */
package ca.lantarix.b2b.user.account;

import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Spinner;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.fragment.ProfileEditFragment;
import ca.lantarix.b2b.user.otp.OtpVerificationBottomSheet;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The profile, viewed, edited with a photo and a searched address, and saved. */
public class ProfileTest extends AccountTest {

    /**
     * The tests treat the edit/save button becoming enabled as the sign that the profile has
     * loaded into the form.
     */
    private ProfileEditFragment openProfile() {
        openAccount();
        ProfileEditFragment profile = tapTo(account, R.id.btUserProfile, ProfileEditFragment.class);
        waitFor(() -> profile.getView().findViewById(R.id.ibtEditSaveAction).isEnabled());
        return profile;
    }

    @Test
    public void editsAndSavesTheProfileWithPhotoAndAddress() throws Exception {
        ProfileEditFragment profile = openProfile();
        assertEquals("Thandi Nkosi", text(profile, R.id.etFullName));
        assertEquals("821234567@mail.test", text(profile, R.id.tvEmailAddress));

        tap(profile, R.id.ibtEditSaveAction);
        type(profile, R.id.etFullName, "Thandi Mokoena");
        ((Spinner) profile.getView().findViewById(R.id.spGender)).setSelection(2);
        type(profile, R.id.etIdNumber, "8001015009087");
        type(profile, R.id.etVehicleRegistrationNumber, "CA 123-456");
        // the address comes from the place search
        tap(profile, R.id.ivLocationBtn);
        // The place search is started for a result. The test captures that intent and builds the
        // autocomplete activity with a place queued. It then hands that activity's result code and
        // intent back to the host, and that is how the address field gets filled.
        ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
        AutocompleteActivity.setNextPlace(Place.builder().setId("p1").setLatLng(new LatLng(-33.92, 18.42))
                .setAddress("12 Long Street, Cape Town").build());
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).create().get();
        shadowOf(host).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        settle();
        assertEquals("12 Long Street, Cape Town", text(profile, R.id.etAddress));
        tap(profile, R.id.fabChangeAvatar);
        pickPicture("ProfileEditFragment");
        tap(profile, R.id.ibtEditSaveAction);

        // the picture is the last thing the backend keeps of the request
        waitFor(() -> !client.picture.isEmpty());
        assertEquals("Thandi Mokoena", client.fname);
        assertEquals("female", client.gender);
        assertEquals("8001015009087", client.idNumber);
        assertEquals("12 Long Street, Cape Town", client.address);
        assertEquals("CA 123-456", client.vehicleReg);
        // The message is read before the dialog is answered, while the alert is still showing.
        assertEquals("Your profile has been updated", alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        // the screen reloads the saved profile and stores it; back on the hub the new name shows, and
        // the profile shows the saved values again
        waitFor(() -> "Thandi Mokoena".equals(App.getInstance().getUserPreferences().getUserProfile().getFirstName()));
        tap(profile, R.id.ibtBack);
        // Back on the hub, the page text includes the new name taken from the stored profile.
        assertTrue(seen(account).contains("Thandi Mokoena"));
        ProfileEditFragment again = tapTo(account, R.id.btUserProfile, ProfileEditFragment.class);
        // The wait ends only once the reloaded ID number has filled the new form, so the other
        // fields are already loaded when checked.
        waitFor(() -> text(again, R.id.etIdNumber).equals("8001015009087"));
        assertEquals("Thandi Mokoena", text(again, R.id.etFullName));
        assertEquals("12 Long Street, Cape Town", text(again, R.id.tvAddress));
        assertEquals("Female", ((Spinner) again.getView().findViewById(R.id.spGender)).getSelectedItem().toString());
    }

    @Test
    public void aChangedMobileIsSavedOnlyAfterItsOtpIsVerified() {
        ProfileEditFragment profile = openProfile();
        tap(profile, R.id.ibtEditSaveAction);
        ((Spinner) profile.getView().findViewById(R.id.spGender)).setSelection(1);
        type(profile, R.id.etIdNumber, "8001015009087");
        type(profile, R.id.etAddress, "3 Main Road");
        type(profile, R.id.etMobileNumber, "0831112222");
        // Typing "0831112222" leaves "831112222" in the field because the leading zero is dropped.
        // That nine-digit form is what reaches the backend, and with "+27" in front it is what
        // sentCode looks up.
        assertEquals("831112222", text(profile, R.id.etMobileNumber));

        // a wrong code changes nothing
        tap(profile, R.id.ibtEditSaveAction);
        OtpVerificationBottomSheet sheet = otpSheet(profile);
        // The wrong code is picked against the one actually sent: if "000000" was sent it types
        // "000001", otherwise "000000", so it can never match by chance.
        type(sheet, R.id.tietOTP, sentCode().equals("000000") ? "000001" : "000000");
        tap(sheet, R.id.btVerify);
        // After the wrong code the sheet is closed and the backend still holds the signed-in
        // number "821234567".
        assertNull(shown(profile.getChildFragmentManager(), OtpVerificationBottomSheet.class));
        assertEquals("821234567", client.mobile);

        // Saving again opens a new sheet, which sends a new code, so the right code is only read
        // after this sheet appears.
        tap(profile, R.id.ibtEditSaveAction);
        sheet = otpSheet(profile);
        type(sheet, R.id.tietOTP, sentCode());
        tap(sheet, R.id.btVerify);
        // the gender is kept after the mobile number
        waitFor(() -> "male".equals(client.gender));
        assertEquals("831112222", client.mobile);
        // the screen then reloads the saved profile and stores it
        waitFor(() -> "831112222".equals(App.getInstance().getUserPreferences().getUserProfile().getMobile()));
    }

    /**
     * The lookup key is the international form of the new number: "+27" followed by the nine
     * digits kept in the field.
     */
    private static String sentCode() {
        return PhoneAuthProvider.getLastCodeSentTo("+27831112222");
    }

    /** The OTP sheet the verified new number opens (it sends the code as it opens). */
    private static OtpVerificationBottomSheet otpSheet(ProfileEditFragment profile) {
        waitFor(() -> shown(profile.getChildFragmentManager(), OtpVerificationBottomSheet.class) != null);
        // Settling after the sheet appears lets its opening work finish, so the code it sends is
        // recorded before sentCode reads it.
        settle();
        return shown(profile.getChildFragmentManager(), OtpVerificationBottomSheet.class);
    }

    @Test
    public void openedForEditingTheFormKeepsTheAddressAndACameraLeftWithoutAPictureSendsNone() {
        // The backend client is given an address first, so the form launched for editing shows it
        // without any place search.
        client.address = "3 Main Road";
        openHome();
        // This launches on the host's own fragment manager rather than from the account hub, which
        // is why the fragment is then looked up on that manager.
        ProfileEditFragment.launch(host.getSupportFragmentManager(), ProfileEditFragment.createArguments(true));
        settle();
        ProfileEditFragment profile = shown(host.getSupportFragmentManager(), ProfileEditFragment.class);
        waitFor(() -> profile.getView().findViewById(R.id.ibtEditSaveAction).isEnabled());
        assertEquals("3 Main Road", text(profile, R.id.etAddress));

        tap(profile, R.id.fabChangeAvatar);
        cancelCamera();
        ((Spinner) profile.getView().findViewById(R.id.spGender)).setSelection(1);
        type(profile, R.id.etIdNumber, "8001015009087");
        type(profile, R.id.etFullName, "Thandi Mokoena");
        // Gender 1 saves as "male" in the other test. Here only the picture is in question: after
        // the cancelled camera the save sends an empty picture and keeps the seeded address.
        tap(profile, R.id.ibtEditSaveAction);
        assertEquals("Your profile has been updated", alertMessage());
        assertEquals("3 Main Road", client.address);
        assertEquals("", client.picture);
        // the screen then reloads the saved profile and stores it
        waitFor(() -> "Thandi Mokoena".equals(App.getInstance().getUserPreferences().getUserProfile().getFirstName()));
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        ProfileEditFragment profile = openProfile();
        tap(profile, R.id.ibtEditSaveAction);
        // Validation runs in a fixed order: an empty name gives the name message first; with the
        // name restored the gender message appears; with gender and ID set the address message
        // follows.
        type(profile, R.id.etFullName, "");
        tap(profile, R.id.ibtEditSaveAction);
        assertEquals("Please enter your full name", lastToast());
        type(profile, R.id.etFullName, "Thandi Nkosi");
        tap(profile, R.id.ibtEditSaveAction);
        assertEquals("Please select your gender", lastToast());
        ((Spinner) profile.getView().findViewById(R.id.spGender)).setSelection(1);
        type(profile, R.id.etIdNumber, "8001015009087");
        tap(profile, R.id.ibtEditSaveAction);
        assertEquals("Please enter your address", lastToast());
        settle();
        // After settling, the ID number on the backend is still empty, so none of the refused
        // saves was sent.
        assertEquals("", client.idNumber);
    }
}
