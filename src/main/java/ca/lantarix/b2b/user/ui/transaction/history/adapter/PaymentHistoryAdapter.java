/*
 * Adapts the payment transaction list to RecyclerView rows. It inflates holder_payment_history for
 * each new holder and hands one transaction per position to the holder's bind method.
 */
package ca.lantarix.b2b.user.ui.transaction.history.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.payment.model.PaymentTransaction;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryViewHolder> {

    /**
     * Kept by reference, not copied, so the owner's changes to the list show up here once it calls
     * a notify method.
     */
    private final List<PaymentTransaction> items;

    public PaymentHistoryAdapter(List<PaymentTransaction> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(PaymentHistoryViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public PaymentHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new PaymentHistoryViewHolder(inflater.inflate(R.layout.holder_payment_history, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
