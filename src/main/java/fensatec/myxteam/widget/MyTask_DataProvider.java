/*
 * Supplies the rows of the task widget's list from the task list cached on disk under the key
 * LIST_PROJECT_TASK_MODEL. The list is loaded at construction and again in onDataSetChanged, which
 * the widget provider triggers after saving fresh data, and getViewAt builds each row from mTasks
 * by position. A row shows completion, name, assignee, due date, counters and up to seven label
 * colours. It also carries fill-in intents: the name area opens the task, and the checkbox sends
 * the task id with the opposite completion state.
 */
package fensatec.myxteam.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.List;

public class MyTask_DataProvider implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Starts empty so getCount returns 0 when no cached list can be loaded.
     */
    private ArrayList<ProjectTaskModel> mTasks = new ArrayList<>();
    private Context context = null;
    private int appWidgetId;
	/**
	 * Seven colour strips, so at most seven label colours are shown per row.
	 */
	public int[] idColor = new int[]{R.id.color1,R.id.color2, R.id.color3,R.id.color4, R.id.color5,R.id.color6, R.id.color7};

    public MyTask_DataProvider(Context context, Intent intent) {
		MyUtils.log("MyTask_DataProvider") ;
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        populateListItem();
    }

    private void populateListItem() {
		MyUtils.log("populateListItem") ;
        try {
            Object object = MyUtils.loadListFromFile(context, "LIST_PROJECT_TASK_MODEL");
            // A load error or an object that is not an ArrayList is caught below and leaves the
            // previous list in place.
            if(object != null)
            	mTasks = (ArrayList<ProjectTaskModel>) object;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
		MyUtils.log("onCreate") ;
    }

    @Override
    public void onDataSetChanged() {
		MyUtils.log("onDataSetChanged") ;
        populateListItem();
    }

    @Override
    public void onDestroy() {
		MyUtils.log("onDestroy") ;

    }

    @Override
    public int getCount() {
        return mTasks.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews row = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout_my_task_row);
		ProjectTaskModel item = mTasks.get(position);

		if(item.isCompleted()) {
			row.setImageViewResource(R.id.imgCheckbox,R.drawable.ic_check_red);
		}else{
			row.setImageViewResource(R.id.imgCheckbox,R.drawable.ic_check_grey);
		}

		row.setTextViewText(R.id.text, item.getTaskName());
		row.setTextViewText(R.id.txt1, item.getAssignedUserName());
		row.setTextViewText(R.id.txt2, MyUtils.getDateFromServer2(item.getDueDate()));
		row.setTextViewText(R.id.txt3, item.getAttachmentCount() + "");
		row.setTextViewText(R.id.txt4, item.getCommentCount() + "");
		// For example 2 of 5 subtasks done shows "2/5".
		row.setTextViewText(R.id.txt5, item.getCompletedSubTaskCount() + "/" + item.getSubTaskCount());

		// The due date and its icon show only when the Unix due date is positive.
		if(item.getDueDateUnix() > 0){
			row.setViewVisibility(R.id.img2, View.VISIBLE);
			row.setViewVisibility(R.id.txt2, View.VISIBLE);
		}else{
			row.setViewVisibility(R.id.img2, View.GONE);
			row.setViewVisibility(R.id.txt2, View.GONE);
		}

		if(item.getAttachmentCount() > 0){
			row.setViewVisibility(R.id.img3, View.VISIBLE);
			row.setViewVisibility(R.id.txt3, View.VISIBLE);
		}else{
			row.setViewVisibility(R.id.img3, View.GONE);
			row.setViewVisibility(R.id.txt3, View.GONE);

		}
		if(item.getCommentCount() > 0){
			row.setViewVisibility(R.id.img4, View.VISIBLE);
			row.setViewVisibility(R.id.txt4, View.VISIBLE);
		}else{
			row.setViewVisibility(R.id.img4, View.GONE);
			row.setViewVisibility(R.id.txt4, View.GONE);
		}
		if(item.getSubTaskCount() > 0){
			row.setViewVisibility(R.id.img5, View.VISIBLE);
			row.setViewVisibility(R.id.txt5, View.VISIBLE);
		}else{
			row.setViewVisibility(R.id.img5, View.GONE);
			row.setViewVisibility(R.id.txt5, View.GONE);
		}

		// Every strip is reset to colour 0 first so a row gets no colours left over from another
		// task.
		for (int i1 = 0; i1 < idColor.length ; i1++) {
			row.setInt(idColor[i1], "setBackgroundColor",0);
		}
		List<String> array = item.getLabelColors();
		int size = array.size() ;
		// Caps the count at the number of strips, e.g. 9 labels draw 7.
		if(array.size() > idColor.length){
			size = idColor.length;
		}
		// Color.parseColor throws on an unreadable colour string; the loop stops there and the
		// remaining strips stay cleared.
		for (int i1 = 0; i1 < size; i1++) {
			try {
				row.setInt(idColor[i1], "setBackgroundColor", Color.parseColor(array.get(i1)));
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

		// click name
		Intent clickIntent = new Intent();
		clickIntent.putExtra(MyTask_WidgetProvider.TASK_ID, item.getTaskId());
		row.setOnClickFillInIntent(R.id.text, clickIntent);
		row.setOnClickFillInIntent(R.id.linear1, clickIntent);
		//click checkbox
		Intent clickIntent1 = new Intent();
		clickIntent1.putExtra(MyTask_WidgetProvider.TASK_ID, item.getTaskId());
		clickIntent1.putExtra(MyTask_WidgetProvider.IS_CLICK_COMPLETE,true);
		// The flipped state: a completed task sends false, an open one true.
		clickIntent1.putExtra(MyTask_WidgetProvider.COMPLETE_VALUE,!item.isCompleted());
		row.setOnClickFillInIntent(R.id.imgCheckbox, clickIntent1);

        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row positions serve as item ids.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
