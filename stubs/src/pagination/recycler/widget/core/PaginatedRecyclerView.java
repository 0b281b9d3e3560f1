// Small replacement for PaginatedRecyclerView (package pagination.recycler.widget.core, not served by
// the registry): a RecyclerView that asks its Pagination for the first page when the pagination is
// set or reset, and for the next page whenever the last row comes into view, until the pagination
// says it is finished. While a page loads, one placeholder row (made by the PlaceholderFactory) is
// shown after the adapter's rows.
package pagination.recycler.widget.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PaginatedRecyclerView extends RecyclerView {
    private static final int PLACEHOLDER_VIEW_TYPE = Integer.MIN_VALUE + 0x5a;

    private Pagination pagination;
    private PlaceholderFactory placeholderFactory;
    private PagedAdapter pagedAdapter;

    public PaginatedRecyclerView(Context context) {
        this(context, null);
    }

    public PaginatedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreIfAtEnd();
            }
        });
    }

    /** Makes the placeholder row shown while a page loads. */
    public abstract static class PlaceholderFactory {
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    /** Loads pages for a PaginatedRecyclerView. */
    public abstract static class Pagination {
        private PaginatedRecyclerView view;
        private int page;
        private boolean loading;
        private boolean finished;

        /** The number of the first page. */
        public int getPageStart() {
            return 1;
        }

        /** Loads this page, then calls notifyLoadingCompleted (and notifyPaginationFinished after the last page). */
        public abstract void onPaginate(int page);

        /** The page asked for has arrived; the next one may be asked for. */
        public void notifyLoadingCompleted() {
            onMain(() -> {
                if (!loading) return;
                loading = false;
                page++;
                if (view != null) {
                    view.showPlaceholder(false);
                    view.post(view::loadMoreIfAtEnd);
                }
            });
        }

        /** There are no more pages. */
        public void notifyPaginationFinished() {
            onMain(() -> {
                finished = true;
                loading = false;
                if (view != null) view.showPlaceholder(false);
            });
        }

        /** Starts over from the first page. */
        public void reset() {
            page = getPageStart();
            finished = false;
            loading = false;
            if (view != null) {
                view.showPlaceholder(false);
                loadNext();
            }
        }

        private void loadNext() {
            if (loading || finished) return;
            loading = true;
            view.showPlaceholder(true);
            onPaginate(page);
        }

        private static void onMain(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) action.run();
            else new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public Pagination getPagination() {
        return pagination;
    }

    /** Attaches the pagination and asks it for its first page. */
    public void setPagination(Pagination pagination) {
        if (this.pagination != null) this.pagination.view = null;
        this.pagination = pagination;
        if (pagination != null) {
            pagination.view = this;
            pagination.reset();
        }
    }

    public void setPlaceholderAdapter(PlaceholderFactory factory) {
        this.placeholderFactory = factory;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        pagedAdapter = adapter == null ? null : new PagedAdapter(adapter);
        super.setAdapter(pagedAdapter);
    }

    private void showPlaceholder(boolean show) {
        if (pagedAdapter != null) pagedAdapter.setPlaceholderShown(show && placeholderFactory != null);
    }

    private void loadMoreIfAtEnd() {
        if (pagination == null || pagination.loading || pagination.finished || pagedAdapter == null) return;
        LayoutManager manager = getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        if (last != NO_POSITION && last >= pagedAdapter.getItemCount() - 1) pagination.loadNext();
    }

    /** The app's adapter, followed by the placeholder row while a page loads. */
    private final class PagedAdapter extends Adapter<ViewHolder> {
        @SuppressWarnings("rawtypes")
        private final Adapter inner;
        private boolean placeholderShown;

        PagedAdapter(Adapter<?> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    for (int i = 0; i < count; i++) notifyItemMoved(from + i, to + i);
                }
            });
        }

        void setPlaceholderShown(boolean shown) {
            if (shown == placeholderShown) return;
            placeholderShown = shown;
            if (shown) notifyItemInserted(inner.getItemCount());
            else notifyItemRemoved(inner.getItemCount());
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (placeholderShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? PLACEHOLDER_VIEW_TYPE : inner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == PLACEHOLDER_VIEW_TYPE) return placeholderFactory.onCreateViewHolder(parent, viewType);
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position < inner.getItemCount()) inner.onBindViewHolder(holder, position, payloads);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < inner.getItemCount()) inner.onBindViewHolder(holder, position);
        }
    }
}
