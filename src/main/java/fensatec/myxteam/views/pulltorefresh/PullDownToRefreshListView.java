package fensatec.myxteam.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PullDownToRefreshListView extends RefreshableListView {
    public PullDownToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public void setOnUpdateTask(OnUpdateTask task) {
        updateTask = task;
    }
}
