package ca.lantarix.b2b.user.ui;

public class SelectionHelper extends pagination.recycler.widget.core.PaginatedRecyclerView.Pagination {
    public interface SelectionListener {
        void onSelection(int position, Job onEnable, Job onDisable);
    }

    private final SelectionListener selectionListener;


    public SelectionHelper(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getPageStart() {
        return 1;
    }

    /**
     * Hands the listener this object's two notify methods as Job callbacks, so the listener chooses which
     * one to run.
     */
    @Override
    public void onPaginate(int position) {
        selectionListener.onSelection(position, this::notifyLoadingCompleted, this::notifyPaginationFinished);
    }
}
