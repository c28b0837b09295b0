package fensatec.myxteam.views.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A count badge over a tab of a TabWidget. It stays hidden until show().
 */
public class BadgeView extends TextView {
    private static final int[] GRAVITY = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
    /**
     * Default 2 is top right; see setBadgePosition.
     */
    private int badgePosition = 2;

    public BadgeView(Context context, TabWidget target, int index) {
        super(context);
        // 5dp in pixels; at density 3 this is 15px, and corners of 30px give a pill shape.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(2 * padding);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setPadding(padding, 0, padding, 0);
        setVisibility(GONE);
        // The tab view must be a ViewGroup. The container fills it, so gravity places the badge
        // against the whole tab.
        FrameLayout container = new FrameLayout(context);
        ((ViewGroup) target.getChildTabViewAt(index)).addView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
     */
    public void setBadgePosition(int layoutPosition) {
        badgePosition = layoutPosition;
    }

    public void show() {
        // Positions outside 1 to 5 throw here, as the index is position minus one.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                GRAVITY[badgePosition - 1]);
        setLayoutParams(params);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
