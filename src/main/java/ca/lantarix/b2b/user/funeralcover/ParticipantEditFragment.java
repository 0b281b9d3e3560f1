/*
 * Dialog form for one funeral cover participant's name, surname and ID number, in either add mode
 * or edit mode. show stores an existing participant as a Serializable argument. populateFields
 * fills the form from it and points the submit button at updateParticipant, or, when there is no
 * participant, at addParticipant. Both paths check the connection, validate the fields, show a
 * blocking loading dialog and send trimmed values through FuneralCoverRepository. On status "1"
 * they tell the listener and close. The listener is the parent fragment or else the activity, and
 * a single disposable tracks the current request.
 */
package ca.lantarix.b2b.user.funeralcover;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.data.rest.funeralcover.FuneralCoverRepository;
import ca.lantarix.b2b.user.data.rest.funeralcover.model.Participant;
import ca.lantarix.b2b.user.ui.common.LoadingDialogHelper;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;

public class ParticipantEditFragment extends BaseDialogFragment {
    private static final String TAG = ParticipantEditFragment.class.getSimpleName();

    private final FuneralCoverRepository participantRepository = new FuneralCoverRepository();
    private Disposable disposable;
    private ImageButton backButton;
    private EditText nameInput;
    private EditText surnameInput;
    private EditText idNumberInput;
    private Button submitButton;

    // Shows an error and returns true when a required field is empty
    private boolean validateInputs() {
        if (ViewUtils.getTrimmedText(nameInput).isEmpty()) {
            showToastRes(R.string.error_enter_participant_name);
            return true;
        } else if (ViewUtils.getTrimmedText(surnameInput).isEmpty()) {
            showToastRes(R.string.error_enter_participant_surname);
            return true;
        } else if (ViewUtils.getTrimmedText(idNumberInput).isEmpty()) {
            showToastRes(R.string.error_enter_participant_id_number);
            return true;
        }
        return false;
    }

    /**
     * The parent fragment takes precedence over the activity. If neither implements
     * ParticipantEditListener the result is null, and callers then skip the notification.
     */
    private ParticipantEditListener getListener() {
        return ((getParentFragment() instanceof ParticipantEditListener)) ? (ParticipantEditListener) getParentFragment() :
                ((getActivity() instanceof ParticipantEditListener)) ? (ParticipantEditListener) getActivity() : null;
    }

    public static void show(FragmentManager fragmentManager, Participant participant) {
        ParticipantEditFragment fragment = new ParticipantEditFragment();
        Bundle args = new Bundle();
        // With no participant the key is left out, which populateFields reads as add mode.
        if (participant != null) {
            args.putSerializable("participant_obj", participant);
        }
        fragment.setArguments(args);
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_edit_funeral_cover_participant;
    }

    private void addParticipant() {
        if (isOffline()) {
            showInternetIssue();
        } else if (!validateInputs()) {
            showLoading();
            // Any earlier add or update subscription is disposed before onSubscribe stores the new
            // one.
            RxUtils.dispose(disposable);
            // The arguments go in the order client id, ID number, name, surname, which differs
            // from the order of the fields on screen.
            participantRepository.addParticipant(getClientId(), ViewUtils.getTrimmedText(idNumberInput),
                    ViewUtils.getTrimmedText(nameInput), ViewUtils.getTrimmedText(surnameInput))
                    .subscribe(new SingleObserver<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            // The loading dialog is closed first on every outcome, before any
                            // message is shown.
                            onDataReady();
                            if (response != null) {
                                showToastText(response.getMessage());
                                // Status is compared as the string "1". Any other status keeps the
                                // form open with the server's message, so the user can correct the
                                // input.
                                if ("1".equals(response.getStatus())) {
                                    ParticipantEditListener listener = getListener();
                                    if (listener != null) {
                                        listener.onParticipantAdded();
                                    }
                                    // Called after the listener, so the parent has already started
                                    // reloading when this dialog is dismissed.
                                    ParticipantEditFragment.this.onBackPressedAction();
                                }
                            } else {
                                showServerError();
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onError(Throwable e) {
                            onDataReady();
                            showToastText(getErrorMessage(e));
                        }
                    });
        }
    }

    /**
     * id is the participant's fcpId, captured by populateFields. The flow matches addParticipant
     * but reports onParticipantUpdated on success.
     */
    private void updateParticipant(long id) {
        if (isOffline()) {
            showInternetIssue();
        } else if (!validateInputs()) {
            showLoading();
            RxUtils.dispose(disposable);
            participantRepository.updateParticipant(getClientId(), id, ViewUtils.getTrimmedText(idNumberInput),
                    ViewUtils.getTrimmedText(nameInput), ViewUtils.getTrimmedText(surnameInput))
                    .subscribe(new SingleObserver<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            onDataReady();
                            if (response != null) {
                                showToastText(response.getMessage());
                                if ("1".equals(response.getStatus())) {
                                    ParticipantEditListener listener = getListener();
                                    if (listener != null) {
                                        listener.onParticipantUpdated();
                                    }
                                    ParticipantEditFragment.this.onBackPressedAction();
                                }
                            } else {
                                showServerError();
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onError(Throwable e) {
                            onDataReady();
                            showToastText(getErrorMessage(e));
                        }
                    });
        }
    }

    private void populateFields() {
        Serializable object = getArgumentsOrEmpty().getSerializable("participant_obj");
        // instanceof also covers a missing key, so any argument that is not a Participant leads to
        // add mode.
        if (object instanceof Participant) {
            final Participant participant = (Participant) object;
            nameInput.setText(participant.fcpName);
            surnameInput.setText(participant.fcpSurname);
            idNumberInput.setText(participant.fcpIdNumber);
            submitButton.setText(R.string.label_update);
            // The click handler captures this participant, so every update targets the id the form
            // was opened with.
            submitButton.setOnClickListener(v -> updateParticipant(participant.fcpId));
        } else {
            submitButton.setText(R.string.label_add_dependent);
            submitButton.setOnClickListener(v -> addParticipant());
        }
        backButton.setOnClickListener(v -> onBackPressedAction());
    }

    @Override
    protected void onBackPressedAction() {
        // Closes the loading dialog before dismissing, so it does not stay on screen after the
        // form is gone.
        onDataReady();
        dismiss();
    }

    /**
     * Created lazily on the first showLoading and reused for later requests.
     */
    private LoadingDialogHelper loadingDialog;

    protected void showLoading() {
        try {
            // Posting to the submit button runs the work on the main thread after the messages
            // already queued for that view. Because onDataReady posts the same way, a hide always
            // runs after the show that preceded it. Any exception from posting, such as when the
            // button is not yet bound, is ignored.
            submitButton.post(() -> {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogHelper(requireContext());
                    loadingDialog.setMessage(getString(R.string.msg_please_wait));
                    // Not cancelable, so the user cannot dismiss it while the request is running.
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.show();
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDataReady() {
        try {
            submitButton.post(() -> {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateFields();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.dispose(disposable);
        // Dismissed directly here without posting, alongside disposing the request.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.ibtBack);
        nameInput = view.findViewById(R.id.etName);
        surnameInput = view.findViewById(R.id.etSurname);
        idNumberInput = view.findViewById(R.id.etIdNumber);
        submitButton = view.findViewById(R.id.btSubmit);
    }

    /**
     * Implemented by the host that opens this dialog so it learns that the list changed.
     * FuneralCoverFragment reloads on either call.
     */
    public interface ParticipantEditListener {
        void onParticipantUpdated();

        void onParticipantAdded();
    }
}
