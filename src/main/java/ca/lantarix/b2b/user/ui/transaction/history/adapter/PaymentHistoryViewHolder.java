/*
 * Holds the four text views of one payment history row and fills them from a transaction each time
 * the row is bound.
 */
package ca.lantarix.b2b.user.ui.transaction.history.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.payment.model.PaymentTransaction;

class PaymentHistoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView cardNumberView;
    private final TextView amountView;
    private final TextView statusView;
    private final TextView createdAtView;

    /**
     * Views are looked up once per holder, so bind, which runs every time the row is recycled,
     * only sets text.
     */
    PaymentHistoryViewHolder(View view) {
        super(view);
        cardNumberView = view.findViewById(R.id.tvCardNo);
        amountView = view.findViewById(R.id.tvAmount);
        statusView = view.findViewById(R.id.tvStatus);
        createdAtView = view.findViewById(R.id.tvCreatedAt);
    }

    void bind(PaymentTransaction transaction) {
        cardNumberView.setText(transaction.getMaskedNumber());
        amountView.setText(transaction.getAmount());
        // The status is prefixed with a space and placed into the payment_status format string, so
        // that resource needs a placeholder to receive it.
        statusView.setText(String.format(itemView.getContext().getString(R.string.payment_status), " " + transaction.getPaymentStatus()));
        createdAtView.setText(transaction.getCreatedAt());
    }
}
