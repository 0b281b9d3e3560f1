/*
 * A paginated RecyclerView meant for XML layouts: its constructor installs a placeholder factory,
 * so each row the base class shows while a page loads is inflated from the loading_view_holder
 * layout. The holders it builds are empty anonymous subclasses that only carry the inflated view.
 */
package ca.lantarix.b2b.user.support.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import pagination.recycler.widget.core.PaginatedRecyclerView;

import ca.lantarix.b2b.user.LayoutRes;

public class BasePaginatedRecyclerView  extends PaginatedRecyclerView {
    public BasePaginatedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLoadingHolder(context);
    }

    private void setLoadingHolder(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to the parent without adding it (false), because the RecyclerView adds holder
        // views itself.
        setPlaceholderAdapter(new PlaceholderFactory() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(
                        inflater.inflate(LayoutRes.loading_view_holder, parent, false)) {
                };
            }
        });
    }
}
