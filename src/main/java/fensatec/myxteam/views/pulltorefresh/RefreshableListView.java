package fensatec.myxteam.views.pulltorefresh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that runs an update task when the user drags past its end: onUpdateStart() and
 * updateUI() run on the UI thread, updateBackground() on a worker thread in between. Its first row
 * (position 0) is a header holding the progress spinner shown while the task runs.
 */
public class RefreshableListView extends ListView {
    public interface OnUpdateTask {
        void onUpdateStart();

        void updateBackground();

        void updateUI();
    }

    public interface OnPullUpUpdateTask extends OnUpdateTask {
    }

    protected OnUpdateTask updateTask;
    private final int direction;
    private final ProgressBar progress;
    private boolean updating;
    private float downY;

    /**
     * @param direction -1 to update on a pull down at the top, 1 on a pull up at the bottom
     */
    protected RefreshableListView(Context context, AttributeSet attrs, int direction) {
        super(context, attrs);
        this.direction = direction;
        FrameLayout header = new FrameLayout(context);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        header.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addHeaderView(header, null, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && (downY - event.getY()) * direction > 48 * getResources().getDisplayMetrics().density
                && !canScrollVertically(direction)) {
            update();
        }
        return super.dispatchTouchEvent(event);
    }

    private void update() {
        if (updateTask == null || updating) {
            return;
        }
        updating = true;
        progress.setVisibility(VISIBLE);
        updateTask.onUpdateStart();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                updateTask.updateBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progress.setVisibility(GONE);
                updating = false;
                updateTask.updateUI();
            }
        }.execute();
    }
}
