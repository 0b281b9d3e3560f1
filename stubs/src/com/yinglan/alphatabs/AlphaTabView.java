// Small replacement for AlphaTabsIndicator's AlphaTabView (com.yinglan.alphatabs, not served by the
// registry): one tab - an icon over a label, with a count badge. Selecting it switches to the
// selected icon and text colour. Reads these layout attributes by name: tabText, tabIconNormal,
// tabIconSelected, textColorNormal, textColorSelected.
package com.yinglan.alphatabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class AlphaTabView extends FrameLayout {
    private final ImageView icon;
    private final TextView label;
    private final TextView badge;
    private int iconNormal, iconSelected;
    private int colorNormal = Color.GRAY, colorSelected = Color.BLACK;

    public AlphaTabView(Context context) {
        this(context, null);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(icon);
        column.addView(label);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setCornerRadius(1000f);
        dot.setColor(Color.RED);
        badge.setBackground(dot);
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        readAttributes(context, attrs);
        setSelected(false);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // This stub ignores every attribute but these five, so the label stays 12sp and the badge
        // red, whatever the layout sets.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int res = attrs.getAttributeResourceValue(i, 0);
            if ("tabText".equals(name)) {
                label.setText(res != 0 ? context.getString(res) : attrs.getAttributeValue(i));
            } else if ("tabIconNormal".equals(name)) {
                iconNormal = res;
            } else if ("tabIconSelected".equals(name)) {
                iconSelected = res;
            } else if ("textColorNormal".equals(name)) {
                colorNormal = res != 0 ? ContextCompat.getColor(context, res) : attrs.getAttributeIntValue(i, colorNormal);
            } else if ("textColorSelected".equals(name)) {
                colorSelected = res != 0 ? ContextCompat.getColor(context, res) : attrs.getAttributeIntValue(i, colorSelected);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (label == null) return; // called before this view's own fields are set
        // The library blends the normal and selected icons by alpha as the pages scroll; this stub
        // switches the icon outright on selection.
        int iconRes = selected && iconSelected != 0 ? iconSelected : iconNormal;
        if (iconRes != 0) icon.setImageResource(iconRes);
        label.setTextColor(selected ? colorSelected : colorNormal);
    }

    /** Shows the count on the badge; 0 or less hides it. */
    public void showNumber(int number) {
        if (number <= 0) {
            badge.setVisibility(GONE);
            return;
        }
        badge.setText(number > 99 ? "99+" : String.valueOf(number));
        badge.setVisibility(VISIBLE);
    }
}
