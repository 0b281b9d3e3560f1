/*
 * Holds the views of one card row and fills them from a Card on every bind, showing either the
 * default label or the delete button.
 */
package ca.lantarix.b2b.user.cards;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.payment.model.Card;

class CardViewHolder extends RecyclerView.ViewHolder {

    private final TextView cardNumberView;
    private final TextView cardTypeView;
    private final TextView nameView;
    private final TextView expiryView;
    private final TextView defaultLabelView;
    private final ImageButton deleteButton;

    CardViewHolder(View itemView) {
        super(itemView);
        cardNumberView = itemView.findViewById(IdRes.tvCardNo);
        cardTypeView = itemView.findViewById(IdRes.tvCardType);
        nameView = itemView.findViewById(IdRes.tvNameOnCard);
        expiryView = itemView.findViewById(IdRes.tvExpiresOn);
        defaultLabelView = itemView.findViewById(IdRes.tvDefaultCardLabel);
        deleteButton = itemView.findViewById(IdRes.iBtDeleteCard);
    }

    void bind(Card card, CardAdapter.CardActionListener listener) {
        // The number arrives from the Card already masked; the holder does no formatting of its
        // own.
        cardNumberView.setText(card.getMaskedNumber());
        cardTypeView.setText(card.getBrand());
        nameView.setText(card.getCardHolderName());
        expiryView.setText(card.getExpiryDate());

        // The default card cannot be deleted
        if (card.isDefault()) {
            defaultLabelView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            // Both branches set both views because a recycled holder keeps the visibility it had
            // for its previous card; without the else branch a non-default card could inherit a
            // hidden delete button.
            defaultLabelView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind and capture this card, so a tap reports the card
        // now shown, not one from an earlier binding.
        itemView.setOnClickListener(v -> listener.onCardClicked(card));
        deleteButton.setOnClickListener(v -> listener.onDeleteCard(card));
    }
}
