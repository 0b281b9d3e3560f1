/*
 * Holds one participant row's views, looked up once in the constructor. bind fills in initials,
 * full name and ID number and attaches the click handlers for the current item. Because rows are
 * recycled, every field and listener is set again on each bind.
 */
package ca.lantarix.b2b.user.funeralcover.participants;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.data.rest.funeralcover.model.Participant;
import ca.lantarix.b2b.user.utils.StringUtils;

class ParticipantViewHolder extends RecyclerView.ViewHolder {
    private final TextView initialsText;
    private final TextView nameText;
    private final TextView idNumberText;
    private final ImageButton removeButton;

    ParticipantViewHolder(View view) {
        super(view);
        initialsText = view.findViewById(IdRes.tvParticipantInitials);
        nameText = view.findViewById(IdRes.tvParticipantName);
        idNumberText = view.findViewById(IdRes.tvParticipantIDNumber);
        removeButton = view.findViewById(IdRes.ibtRemoveParticipant);
    }

    public void bind(Participant participant, ParticipantAdapter.ParticipantListener participantListener) {
        initialsText.setText(StringUtils.firstCharacter(participant.fcpName));
        // Name and surname are joined with a space, then trimmed. For example, "Ann" with an empty
        // surname gives "Ann " and then "Ann".
        nameText.setText((StringUtils.nullToEmpty(participant.fcpName) + " "+StringUtils.nullToEmpty(participant.fcpSurname)).trim());
        idNumberText.setText(participant.fcpIdNumber);
        // Listeners are replaced on each bind so that a recycled row reports its current
        // participant, not an earlier one.
        itemView.setOnClickListener(v -> participantListener.onParticipantClicked(participant));
        removeButton.setOnClickListener(v -> participantListener.onRemoveClicked(participant));
    }
}
