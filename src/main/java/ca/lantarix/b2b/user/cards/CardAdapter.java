/*
 * Feeds a list of payment cards into a RecyclerView, inflating the credit-card holder layout for
 * each row and letting CardViewHolder fill it from the Card at that position. The adapter keeps
 * the caller's list by reference, so the caller changes that list and then calls a notify method
 * to refresh the rows. Row taps and delete taps go back through CardActionListener.
 */
package ca.lantarix.b2b.user.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.payment.model.Card;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {

    private final List<Card> cards;
    private final CardActionListener listener;

    public CardAdapter(List<Card> cards, CardActionListener listener) {
        this.cards = cards;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.holder_credit_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        holder.bind(cards.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Implemented by the screen that owns the list; each callback receives the Card bound to the
     * tapped row.
     */
    public interface CardActionListener {
        void onCardClicked(Card card);

        void onDeleteCard(Card card);
    }
}
