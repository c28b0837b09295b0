/*
 * Drives the home-screen task widget: it lays out every widget instance, wires its buttons and
 * list taps, and fetches the user's tasks from the server. Each broadcast reloads the cached list
 * in onReceive, redraws all widgets, and on enable, update or refresh starts GetUserTask unless
 * one is still active. GetUserTask turns the saved filter into a date range and state code, calls
 * the web service, writes the result to the cache file and redraws, which makes each list reload
 * through MyTask_DataProvider. The context, user and services fields are set at the start of
 * onReceive or onUpdate before use.
 */
package fensatec.myxteam.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import fensatec.myxteam.activities.MH36_My_Task_Config;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskFilter;
import fensatec.myxteam.objects.task.TaskFilter.ASSIGN;
import fensatec.myxteam.objects.task.TaskFilter.STATE;
import fensatec.myxteam.objects.task.TaskFilter.TASK_TO_DO;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MyTask_WidgetProvider extends AppWidgetProvider {
    public static final String ACTION_CLICK_ITEM = "fensatec.myxteam.widget.mytask.ACTION_CLICK_ITEM";
    public static final String ACTION_OPEN_APP = "fensatec.myxteam.widget.mytask.ACTION_OPEN_APP";
    public static final String ACTION_REFRESH = "fensatec.myxteam.widget.mytask.ACTION_REFRESH";
    /**
     * Extra keys put into the data provider's fill-in intents and read back by ActivityNavigation.
     */
    public static final String TASK_ID = "TASK_ID";
    public static final String IS_CLICK_COMPLETE = "IS_CLICK_COMPLETE";
    public static final String COMPLETE_VALUE = "COMPLETE_VALUE";

    private Context context;
    private int idListView = R.id.listViewWidgetMytask;
    /**
     * Set only in onReceive for the enable, update and refresh actions; the next
     * updateWidgetListView then also reloads every list's data and clears it.
     */
    boolean isRefresh = false;

    /**
     * Used here only to pick between the list and the empty view; filled from the cache file or
     * the server reply.
     */
    private ArrayList<ProjectTaskModel> mTasks = new ArrayList<>();
	private UserModel user;
	private WebServices services ;
	private GetUserTask getUserTask ;

    /**
     * Lets other screens ask for a redraw and a fresh server fetch, the same as tapping refresh.
     */
    public static void update(Context context){
        Intent intent = new Intent(context, MyTask_WidgetProvider.class);
        intent.setAction(ACTION_REFRESH);
        context.sendBroadcast(intent);
    }

    private void populateListItem() {
        try {
            Object object = MyUtils.loadListFromFile(context, "LIST_PROJECT_TASK_MODEL");
            if(object != null)
            mTasks = (ArrayList<ProjectTaskModel>) object;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		this.context = context;
		// onUpdate runs from inside super.onReceive, before onReceive sets these fields, so it
		// sets them itself.
		user = MyUtils.getUserModelFromFile(context);
		services = new WebServices(context) ;

		//update listView
		updateWidgetListView(context);
		// onReceive calls showMyTask again for the same broadcast; that call sees this fetch still
		// pending or running and skips.
		showMyTask() ;
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void updateWidgetListView(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, MyTask_WidgetProvider.class);
        // Redraws all instances of this provider, not only the ids passed to onUpdate.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int i = 0; i < appWidgetIds.length; ++i) {
            int appWidgetId = appWidgetIds[i];

            // Get the layout for the App Widget and attach an on-click listener
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout_my_task);
            rv.setEmptyView(idListView, R.id.empty_view_mytask);

            //open app
            Intent clickIntent = new Intent(context, MyTask_WidgetProvider.class);
            clickIntent.setAction(ACTION_OPEN_APP);
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
            // reused and its extras replaced.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.imageView1, pendingIntent);

			//Set adapter
			Intent intent = new Intent(context, MyTask_RemoteViewService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// Putting the intent's own URI into its data makes each widget's service intent
			// distinct, since extras alone do not make intents differ when matched.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			rv.setRemoteAdapter(idListView, intent);


			//refresh click
			Intent clickIntent1 = new Intent(context, MyTask_WidgetProvider.class);
			clickIntent1.setAction(ACTION_REFRESH);
			clickIntent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, clickIntent1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.imgRefresh, pendingIntent1);

            // click name
			Intent clickIntent2 = new Intent(context,ActivityNavigation.class);

			// Each row's fill-in intent (task id, plus the completion extras for the checkbox) is
			// merged into this template, which opens ActivityNavigation.
			clickIntent2.setAction(ACTION_CLICK_ITEM);
            clickIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId);

            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, clickIntent2,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            rv.setPendingIntentTemplate(idListView, pendingIntent2);

			//set empty
            if(mTasks != null && mTasks.size() > 0){
                rv.setViewVisibility(idListView,View.VISIBLE);
                rv.setViewVisibility(R.id.empty_view,View.GONE);
            }else{
                rv.setViewVisibility(idListView,View.GONE);
                rv.setViewVisibility(R.id.empty_view,View.VISIBLE);
            }
			// The whole layout is pushed to every widget; after a refresh each one also reloads
			// its list data.
			appWidgetManager.updateAppWidget(appWidgetId, rv);
			if (isRefresh) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, idListView);
			}
		}
		// Cleared after the loop, so the redraw at the start of onReceive, which runs before the
		// flag is set, reloads nothing; the flag set later lasts until the redraw after the server
		// data is saved.
		isRefresh = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive passes standard widget broadcasts on to onUpdate; custom actions are
		// handled by the switch below.
		super.onReceive(context, intent);
		this.context = context;
        // The widget is redrawn from the cache on every broadcast before any fetch.
        populateListItem();
        updateWidgetListView(context);
		user = MyUtils.getUserModelFromFile(context);
		services = new WebServices(context) ;

		String action = intent.getAction();
		switch (action) {
		case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
		case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
		case ACTION_REFRESH:
			// Set after the early redraw, so only the redraw that follows the saved server reply
			// reloads the lists.
			isRefresh = true;
			showMyTask();
			break;
		case ACTION_OPEN_APP:
			MyUtils.gotoApp(context);
			break;
		default:
			break;
		}
	}

	private void updateUIRefresh(Context context, boolean refresh) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, MyTask_WidgetProvider.class);
		int[] ids = appWidgetManager.getAppWidgetIds(componentName);
		// partiallyUpdateAppWidget changes only these two views and keeps the adapter and click
		// handlers set by the full update.
		if (refresh) { //show progress bar, hide refresh icon
			for (int appWidgetId : ids) {
				RemoteViews rv = new RemoteViews(context.getPackageName(),
						R.layout.widget_layout_my_task);
				rv.setViewVisibility(R.id.progressBar, View.VISIBLE);
				rv.setViewVisibility(R.id.imgRefresh, View.GONE);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
			}
		} else {
			for (int appWidgetId : ids) {
				RemoteViews rv = new RemoteViews(context.getPackageName(),
						R.layout.widget_layout_my_task);
				rv.setViewVisibility(R.id.progressBar, View.GONE);
				rv.setViewVisibility(R.id.imgRefresh, View.VISIBLE);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
			}
		}

	}

	private void showMyTask() {
		if (MyUtils.checkInternetConnection(context)) {
			// Without a saved user nothing is fetched and no message is shown.
			if(user == null)
				return ;
			// A new fetch starts only when none exists or the previous one has finished, so
			// repeated refresh requests on this instance do not stack.
			if(getUserTask == null || getUserTask.getStatus() == AsyncTask.Status.FINISHED)
				(getUserTask = new GetUserTask()).execute();
		}else{
			MyUtils.showToast(context, R.string.khongCoInternet);
		}
	}

	private class GetUserTask extends AsyncTask<Void, Void, ReturnResult> {
		private TaskFilter mfilter;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updateUIRefresh(context, true);
			MH36_My_Task_Config configSetting = new MH36_My_Task_Config(context) ;
			// Uses the filter saved by the config screen, or a default of today, all states and
			// all assignees.
			TaskFilter filter = configSetting.readTaskFilterObject();
			if(filter != null){
				mfilter = filter;
			}else{
				mfilter = new TaskFilter();
				mfilter.setTaskTodo(TASK_TO_DO.TODAY);
				mfilter.setState(STATE.ALL);
				mfilter.setAssign(ASSIGN.ALL);
			}
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			String fromDate, toDate ;
			int state ;
            boolean hasDate;
            // State codes sent to the server: UNCOMPLETED 0, COMPLETED 1, ALL -1, anything else 0;
            // the overdue choice below replaces this with -2.
            STATE state1 = mfilter.getState();
            if(state1 == STATE.UNCOMPLETED){
                state = 0 ;
            }else if(state1 == STATE.COMPLETED){
                state = 1;
            }else if(state1 == STATE.ALL){
                state = -1;
            }else{
                state = 0;
            }
            // Only NOT_ASSIGN_DATE sends hasDate false; every other choice sends true.
            if(mfilter.getTaskTodo() == TASK_TO_DO.NOT_ASSIGN_DATE){
                fromDate = "" ;
                toDate = "";
                hasDate = false;
            }else{
                hasDate = true;
                // Single-day choices send the same date as both ends, e.g. TODAY sends the current
                // date twice.
                if(mfilter.getTaskTodo() == TASK_TO_DO.HOM_QUA){
                    fromDate = MyUtils.getPreviousDate() ;
                    toDate = MyUtils.getPreviousDate();
                }else if(mfilter.getTaskTodo() == TASK_TO_DO.TODAY){
                    fromDate = MyUtils.getCurrentDate() ;
                    toDate = MyUtils.getCurrentDate();
                } else if(mfilter.getTaskTodo() == TASK_TO_DO.NGAY_MAI){
                    fromDate = MyUtils.getNextDate() ;
                    toDate = MyUtils.getNextDate();
                }else if(mfilter.getTaskTodo() == TASK_TO_DO.IN_WEEK){
                    fromDate = MyUtils.firstDayOfWeek() ;
                    toDate = MyUtils.endDayOfWeek();
                }else if(mfilter.getTaskTodo() == TASK_TO_DO.IN_MONTH){
                    fromDate = MyUtils.firstDayOfMonth() ;
                    toDate = MyUtils.endDayOfMonth();
                }else if(mfilter.getTaskTodo() == TASK_TO_DO.IN_RANGE){
                    fromDate = mfilter.getStartDateString() ;
                    toDate = mfilter.getEndDateString();
                }else if(mfilter.getTaskTodo() == TASK_TO_DO.OVER_DATE){
                    // Overdue sends empty dates with hasDate true and state -2, whatever state the
                    // filter chose.
                    fromDate = "" ;
                    toDate = "";
                    hasDate = true;
                    state = -2; //overdue
                }else{
                    fromDate = "";
                    toDate = "";
                }
            }
			// user is non-null here because showMyTask returns before starting the task when it is
			// null.
			return services.GetUserMyTask(user.getUserId(),hasDate,fromDate, toDate, state);
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);

			if (result != null) {
				// Error code 0 means success; any other code shows the server's message, and a
				// null result shows a fixed message.
				if (result.getErrorCode() == 0) {
					mTasks = (ArrayList<ProjectTaskModel>) result.getData();
					//save data to file
					new AsyncTask<Void,Void,Void>(){
						@Override
						protected Void doInBackground(Void... voids) {
							MyUtils.writeListToFile(context, mTasks, "LIST_PROJECT_TASK_MODEL");
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
							//update listview only
							updateWidgetListView(context);
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.khong_the_lien_lac_voi_may_chu),
						Toast.LENGTH_SHORT).show();
			}
			// Restores the refresh icon in all three outcomes, possibly before the file write has
			// finished.
			updateUIRefresh(context, false);
		}
	}
}
