// Small replacement for AlphaTabsIndicator (com.yinglan.alphatabs, not served by the registry): a
// horizontal LinearLayout whose AlphaTabView children (declared in the layout) are tabs. Tapping a
// tab or calling setTabCurrenItem selects it and tells the listener its index.
package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AlphaTabsIndicator extends LinearLayout {
    private OnTabChangedListner listener;
    private int currentItem;

    public AlphaTabsIndicator(Context context) {
        this(context, null);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AlphaTabView) {
            child.setOnClickListener(v -> setTabCurrenItem(tabs().indexOf(v)));
        }
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.listener = listener;
    }

    /** Selects the tab at this index and tells the listener. */
    public void setTabCurrenItem(int index) {
        List<AlphaTabView> tabs = tabs();
        if (index < 0 || index >= tabs.size()) {
            throw new IllegalArgumentException("index " + index + " out of range 0.." + (tabs.size() - 1));
        }
        currentItem = index;
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).setSelected(i == index);
        if (listener != null) listener.onTabSelected(index);
    }

    public AlphaTabView getCurrentItemView() {
        return tabs().get(currentItem);
    }

    public AlphaTabView getTabView(int index) {
        return tabs().get(index);
    }

    private List<AlphaTabView> tabs() {
        List<AlphaTabView> tabs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AlphaTabView) tabs.add((AlphaTabView) getChildAt(i));
        }
        return tabs;
    }
}
