/*
 * Binds a list of Participant items to rows inflated from the participant layout. Each row goes
 * through ParticipantViewHolder.bind with one shared listener, which receives both row taps and
 * remove taps. The list is held by reference, so the owner edits it and must notify the adapter
 * afterwards.
 */
package ca.lantarix.b2b.user.funeralcover.participants;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.data.rest.funeralcover.model.Participant;

import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantViewHolder> {
    private final List<Participant> participants;
    private final ParticipantListener listener;

    /**
     * The list is stored as given, not copied.
     */
    public ParticipantAdapter(List<Participant> participants, ParticipantListener participantListener) {
        this.participants = participants;
        this.listener = participantListener;
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder participantViewHolder, int position) {
        participantViewHolder.bind(participants.get(position), listener);
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ParticipantViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.holder_funeral_cover_participant, viewGroup, false)
        );
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    /**
     * Implemented by the screen that owns the list; it gets the exact Participant object of the
     * tapped row.
     */
    public interface ParticipantListener {
        void onParticipantClicked(Participant participant);

        void onRemoveClicked(Participant participant);
    }
}
