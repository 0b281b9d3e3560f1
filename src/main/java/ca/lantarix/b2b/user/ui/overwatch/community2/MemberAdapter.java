/*
 * Feeds the community's member list into a RecyclerView: one row layout per member, filled by
 * MemberViewHolder. Row taps go to the listener together with the member and row index.
 */
package ca.lantarix.b2b.user.ui.overwatch.community2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.panic.model.PanicAlert;

import java.util.List;

class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {

    /**
     * The caller's list, not a copy, so the caller's edits appear after it calls
     * notifyDataSetChanged.
     */
    private final List<PanicAlert> members;
    private final MemberClickListener listener;

    MemberAdapter(List<PanicAlert> members, MemberClickListener listener) {
        this.members = members;
        this.listener = listener;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.holder_community_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // The position is captured at bind time and passed along with the member, which is how the
        // fragment knows which row to remove.
        holder.bind(members.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    interface MemberClickListener {
        /**
         * The view passed is the row's name text, which the fragment uses as the popup menu's
         * anchor.
         */
        void onMemberClick(View textView, PanicAlert details, int pos);
    }
}
