/* Stand-in for the view-badger library (not served): a small text badge shown over the top-right of a view. */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        // A plain red rectangle, where the library's default badge background has rounded corners.
        setBackgroundColor(Color.RED);
        setVisibility(GONE);
    }

    public void show() {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(target);
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            parent.addView(container, index, params);
        }
        setVisibility(VISIBLE);
    }
}
