/*
 * Adapts a list of panic history items to RecyclerView rows, inflating the panic alert layout and
 * letting IncidentViewHolder fill each row and route its clicks to IncidentActionListener. The
 * list is held by reference and is protected, so the owning screen changes it directly and must
 * call a notify method afterwards for the rows to update.
 */
package ca.lantarix.b2b.user.history.incidents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryItem;

import java.util.List;

public class IncidentAdapter extends RecyclerView.Adapter<IncidentViewHolder> {

    protected final List<PanicHistoryItem> incidents;
    private final IncidentActionListener listener;

    public IncidentAdapter(List<PanicHistoryItem> incidents, IncidentActionListener listener) {
        this.incidents = incidents;
        this.listener = listener;
    }

    @NonNull
    @Override
    public IncidentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.holder_panic_alert, parent, false);
        return new IncidentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IncidentViewHolder holder, int position) {
        holder.bind(incidents.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return incidents.size();
    }

    /**
     * Positions passed to these callbacks are read when the row is tapped, not when it was bound.
     */
    public interface IncidentActionListener {
        void onItemClick(PanicHistoryItem item, int position);

        void onViewReportClick(PanicHistoryItem item, int position);
    }
}
