/*
 * Feeds a list of communities into a RecyclerView, inflating one selectable row per entry and
 * giving each row the shared set of selected group ids. The list is held by reference, so its
 * owner must call a notify method after changing it.
 */
package ca.lantarix.b2b.user.ui.overwatch.communities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CommunityAdapter extends RecyclerView.Adapter<CommunityViewHolder> {

    /**
     * Rows add and remove ids here directly; clearing the list does not touch it, so selections
     * outlive a reload.
     */
    final Set<String> selectedIds;

    private final List<CommunityInfo> items;

    CommunityAdapter(List<CommunityInfo> items) {
        this.items = items;
        selectedIds = new HashSet<>();
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int position) {
        holder.bind(items.get(position), selectedIds);
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.holder_select_community, parent, false);
        return new CommunityViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
