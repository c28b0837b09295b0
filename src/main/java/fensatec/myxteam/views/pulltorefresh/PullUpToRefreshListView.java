package fensatec.myxteam.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PullUpToRefreshListView extends RefreshableListView {
    public PullUpToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
    }

    public void setOnPullUpUpdateTask(OnPullUpUpdateTask task) {
        updateTask = task;
    }
}
