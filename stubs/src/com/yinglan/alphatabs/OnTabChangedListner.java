// Small replacement for AlphaTabsIndicator's tab listener (com.yinglan.alphatabs, not served by the
// registry; the misspelt name is the library's).
package com.yinglan.alphatabs;

public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
