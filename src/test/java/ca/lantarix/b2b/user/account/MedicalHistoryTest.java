/*
 * Drives the medical history screen from the account hub and checks what the fake backend keeps on
 * the signed-in client. Each test opens the screen, waits for the loaded record, taps the
 * edit/save button once to unlock the form, fills it, then taps the same button again to save. The
 * first test saves with a card photo and then reopens the screen to see that card shown. The
 * second cancels the camera and expects an empty card. The third expects validation messages that
 * stop anything from being sent.
 */
package ca.lantarix.b2b.user.account;

import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.fragment.MedicalHistoryFragment;

import org.junit.Test;

/** The medical history, viewed, edited with a card photo, and saved. */
public class MedicalHistoryTest extends AccountTest {

    private MedicalHistoryFragment openMedical() {
        openAccount();
        MedicalHistoryFragment medical = tapTo(account, R.id.btMedicalHistory, MedicalHistoryFragment.class);
        // the loaded record fills the form, so it is edited once the progress bar has gone
        waitFor(() -> {
            settle();
            return medical.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        return medical;
    }

    /**
     * Only the doctor number varies, so the validation test can pass a bad value while every other
     * field stays valid.
     */
    private void fill(MedicalHistoryFragment medical, String doctorNumber) {
        type(medical, R.id.etBloodgroup, "O+");
        type(medical, R.id.etAllergens, "Penicillin");
        type(medical, R.id.etDoctorName, "Dr Naidoo");
        type(medical, R.id.etDoctorNumber, doctorNumber);
        type(medical, R.id.etMedicalAid, "Discovery");
        type(medical, R.id.etMedicalPlan, "Classic");
        type(medical, R.id.etMedicalAidNumber, "MA-7788");
    }

    @Test
    public void savesTheMedicalHistoryWithItsCardPhoto() throws Exception {
        MedicalHistoryFragment medical = openMedical();
        // The first tap switches the form into editing; without it the typed values would not be
        // taken up by the later save tap.
        tap(medical, R.id.ibtEditSaveAction);
        fill(medical, "0214567890");
        tap(medical, R.id.tvAddPicturesBtn);
        pickPicture("MedicalHistoryFragment");
        tap(medical, R.id.ibtEditSaveAction);

        // the card is the last thing the backend keeps of the request
        waitFor(() -> !client.medicalAidCard.isEmpty());
        assertEquals("O+", client.bloodType);
        assertEquals("Penicillin", client.allergens);
        assertEquals("Dr Naidoo", client.doctorName);
        assertEquals("0214567890", client.doctorNumber);
        assertEquals("Discovery", client.medicalAid);
        assertEquals("Classic", client.medicalPlanName);
        assertEquals("MA-7788", client.medicalAidNumber);

        // reopened, the saved record shows with its card
        answer(DialogInterface.BUTTON_POSITIVE);
        tap(medical, R.id.ibtBack);
        // A fresh fragment is opened from the hub, so the values checked below come from the
        // reloaded record and not from the edited form.
        MedicalHistoryFragment again = tapTo(account, R.id.btMedicalHistory, MedicalHistoryFragment.class);
        waitFor(() -> text(again, R.id.etMedicalAidNumber).equals("MA-7788"));
        assertEquals("Dr Naidoo", text(again, R.id.etDoctorName));
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.ivMedicalAidCard).getVisibility());
    }

    @Test
    public void aCameraLeftWithoutAPictureSendsNoCardPhoto() {
        MedicalHistoryFragment medical = openMedical();
        tap(medical, R.id.ibtEditSaveAction);
        fill(medical, "0214567890");
        tap(medical, R.id.tvAddPicturesBtn);
        cancelCamera();
        tap(medical, R.id.ibtEditSaveAction);
        answer(DialogInterface.BUTTON_POSITIVE); // the notice that the record was saved
        assertEquals("O+", client.bloodType);
        // With no photo taken, the card field on the backend stays the empty string, the same
        // value the first test waits to see change.
        assertEquals("", client.medicalAidCard);
    }

    @Test
    public void anInvalidDoctorNumberIsRefusedBeforeSaving() {
        MedicalHistoryFragment medical = openMedical();
        tap(medical, R.id.ibtEditSaveAction);
        fill(medical, "12-ab");
        // With doctor number "12-ab" the save stops at the doctor-number message. Blanking the
        // blood group then gives the blood-group message instead, so the blood group is checked
        // before the doctor number.
        tap(medical, R.id.ibtEditSaveAction);
        assertEquals("Please enter a valid doctor's number", lastToast());
        type(medical, R.id.etBloodgroup, "");
        tap(medical, R.id.ibtEditSaveAction);
        assertEquals("Please enter your blood group", lastToast());
        settle();
        // The blood type is still empty after settling, so neither refused save reached the
        // backend.
        assertEquals("", client.bloodType);
    }
}
