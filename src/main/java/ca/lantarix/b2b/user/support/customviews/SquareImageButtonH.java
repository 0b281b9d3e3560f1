/*
 * An image button that runs normal measurement and then sets both measured dimensions to the
 * height spec it was given, so its width follows its height and it stays square.
 */
package ca.lantarix.b2b.user.support.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class SquareImageButtonH extends AppCompatImageButton {

    public SquareImageButtonH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(heightMeasureSpec, heightMeasureSpec);
    }
}
