/*
 * An image button that runs normal measurement and then sets both measured dimensions to the width
 * spec it was given, so its height follows its width and it stays square.
 */
package ca.lantarix.b2b.user.support.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class SquareImageButtonW extends AppCompatImageButton {

    public SquareImageButtonW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
