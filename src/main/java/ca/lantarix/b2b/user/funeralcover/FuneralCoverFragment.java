/*
 * Lists the user's funeral cover participants and lets the user add, edit or remove them.
 * loadParticipants fetches the participants and the participant limit from FuneralCoverRepository
 * and refills the participants list behind ParticipantAdapter. It shows the add button only while
 * the count is below the limit. Adding and editing happen in ParticipantEditFragment, shown as a
 * child dialog, which calls onParticipantAdded or onParticipantUpdated to trigger a reload.
 * Removal is confirmed first, and RemoveParticipantObserver then reloads. One request at a time is
 * tracked in disposable: each new request disposes the previous one first, and onDestroy disposes
 * the last.
 */
package ca.lantarix.b2b.user.funeralcover;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.data.rest.funeralcover.FuneralCoverRepository;
import ca.lantarix.b2b.user.data.rest.funeralcover.model.FuneralCoverInfoResponse;
import ca.lantarix.b2b.user.data.rest.funeralcover.model.Participant;
import ca.lantarix.b2b.user.funeralcover.participants.ParticipantAdapter;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;

public class FuneralCoverFragment extends BaseDialogFragment implements ParticipantAdapter.ParticipantListener, ParticipantEditFragment.ParticipantEditListener {
    private static final String TAG = FuneralCoverFragment.class.getSimpleName();

    /**
     * Shared by reference with participantsAdapter, so it is edited in place and every edit is
     * followed by notifyDataSetChanged.
     */
    private final List<Participant> participants = new LinkedList<>();
    private final ParticipantAdapter participantsAdapter = new ParticipantAdapter(participants, this);
    private final FuneralCoverRepository participantRepository = new FuneralCoverRepository();
    /**
     * Package-private so that RemoveParticipantObserver can store the delete subscription here,
     * keeping one handle for whichever request is current.
     */
    Disposable disposable;
    private ImageButton backButton;
    private ProgressBar progressBar;
    private RecyclerView participantsList;
    private ImageButton addButton;
    private TextView messageText;

    public static void show(FragmentManager fragmentManager) {
        FuneralCoverFragment fragment = new FuneralCoverFragment();
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_funeral_cover;
    }

    /**
     * When offline, nothing is fetched and the current rows stay as they are. Otherwise the
     * previous request is passed to RxUtils.dispose before the new one starts.
     */
    final void loadParticipants() {
        if (isOffline()) {
            showInternetIssue();
        } else {
            RxUtils.dispose(disposable);
            showProgress();
            participantRepository.getFuneralCoverInfo(getLocalData().getUserId())
                    .subscribe(new SingleObserver<FuneralCoverInfoResponse>() {
                        @Override
                        public void onSuccess(FuneralCoverInfoResponse response) {
                            // A null response or missing data is shown as a server error and
                            // leaves the list untouched.
                            if (response != null && response.data != null) {
                                CollectionUtils.replaceItems(participants, response.data.participants);
                                // Adding is allowed only below the participant limit
                                if (participants.size() < response.data.participantLimit) {
                                    addButton.setVisibility(View.VISIBLE);
                                } else {
                                    addButton.setVisibility(View.GONE);
                                }

                                // A status other than 1 still refills the list with the returned
                                // data. The server's message is shown as a toast, as empty text
                                // when msg is null.
                                if (response.status != 1) {
                                    showToastText(StringUtils.nullToEmpty(response.msg));
                                }
                                // INVISIBLE rather than GONE keeps the message's layout space
                                // while rows are shown.
                                messageText.setVisibility(participants.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                                participantsAdapter.notifyDataSetChanged();
                            } else {
                                showServerError();
                            }
                            // Runs on both branches, so the progress bar is hidden once any answer
                            // arrives.
                            onDataReady();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the previous rows are kept, and the message only reflects
                            // whether any were there.
                            messageText.setVisibility(participants.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                            showToastText(getErrorMessage(e));
                            onDataReady();
                        }
                    });
        }
    }

    private void openAddParticipant() {
        if (isOffline()) {
            showInternetIssue();
        } else {
            // A null participant opens the edit dialog in add mode, with no "participant_obj"
            // argument.
            ParticipantEditFragment.show(getChildFragmentManager(), (Participant) null);
        }
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    private void setupViews() {
        progressBar.setVisibility(View.GONE);
        // Hidden until the first successful load tells how many participants are allowed.
        addButton.setVisibility(View.GONE);
        backButton.setOnClickListener(v -> onBackPressedAction());
        participantsList.setAdapter(participantsAdapter);
        addButton.setOnClickListener(v -> openAddParticipant());
    }

    /**
     * Both progress helpers catch and log any exception, such as one thrown when they are called
     * before the views are bound.
     */
    @Override
    protected void onDataReady() {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onParticipantUpdated() {
        // Reloads instead of editing a row locally, so after each change both the list and the add
        // button come from the server.
        loadParticipants();
    }

    @Override
    public void onParticipantAdded() {
        loadParticipants();
    }

    protected void showProgress() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onParticipantClicked(Participant participant) {
        if (isOffline()) {
            showInternetIssue();
        } else {
            // The dialog is a child of this fragment, so its getListener finds this fragment as
            // the parent and reports back here.
            ParticipantEditFragment.show(getChildFragmentManager(), participant);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        // Views are bound in onViewCreated, which runs earlier, so setupViews and the first load
        // can use them.
        loadParticipants();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.dispose(disposable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.ibtBack);
        progressBar = view.findViewById(R.id.progressBar);
        participantsList = view.findViewById(R.id.rvFuneralCoverParticipants);
        addButton = view.findViewById(R.id.ibtAdd);
        messageText = view.findViewById(R.id.tvMessage);
    }

    @Override
    public void onRemoveClicked(Participant participant) {
        AndroidUtils.showConfirmDialog(requireContext(), null, R.string.msg_remove_funeral_cover_participant_confirmation,
                R.string.label_remove, R.string.label_cancel, () -> {
                            // Runs only when the user confirms. Any running load is disposed and
                            // replaced by the delete request, whose observer reloads the list
                            // afterwards.
                            RxUtils.dispose(disposable);
                            showProgress();
                            participantRepository.deleteParticipant(getLocalData().getUserId(), participant.fcpId)
                                    .subscribe(new RemoveParticipantObserver(this));
                        }
                , null);
    }
}
