/*
 * Handles taps from the task widget and from timeline entries, then closes itself. onCreate
 * broadcasts a close request for the main screen, clears the task stack and then reads the extras.
 * A timeline tap opens whichever of a task, a project or a file it carries. A widget tap either
 * opens the task or, after a checkbox tap, runs UpdateTaskComplete with the new flag held in the
 * completed field, then refreshes the widget and task list before finishing.
 */
package fensatec.myxteam.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;

public class ActivityNavigation extends Activity {
	Context context = this;
	boolean completed = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//close MH25Main
		Intent intent = new Intent("Finish_MH25Main");
		sendBroadcast(intent);
		// The rest of onCreate still runs after this call, so the extras below are still handled.
		finishAffinity();

		Bundle data = getIntent().getExtras();
		// Intents built by the widget never set this extra, so they default to false and take the
		// widget branch.
		boolean isTimeline = data.getBoolean("IS_TIMELINE",false);
		if(isTimeline){
			long taskId = data.getLong("TASK_ID",0);
			if(taskId > 0){
				MyUtils.gotoTask(context,taskId);
			}
			long projectId = data.getLong("PROJECT_ID",0);
			if(projectId > 0){
				MyUtils.gotoProject(context,projectId);
			}
			String fileUrl = data.getString("FILE_URL");
			if (!TextUtils.isEmpty(fileUrl)) {
				if (MyUtils.isImageUrl(fileUrl)) {
					// Drops the /thumb/ path segment from image links, e.g. ".../thumb/a.png"
					// becomes ".../a.png".
					if (fileUrl.contains("/thumb/")) {
						fileUrl = fileUrl.replace("/thumb/", "/");
					}
				}
				MyUtils.openFile(context, fileUrl);
			}
			finish();
		}else{
			long taskId = data.getLong(MyTask_WidgetProvider.TASK_ID,0);
			boolean isClickComplete = data.getBoolean(MyTask_WidgetProvider.IS_CLICK_COMPLETE,false);
			if(isClickComplete){
				// Kept in a field because doInBackground reads it; the widget sends the opposite
				// of the row's current state.
				completed = data.getBoolean(MyTask_WidgetProvider.COMPLETE_VALUE,false);
				// finish is left to onPostExecute, so the activity stays open until the server
				// call returns.
				new UpdateTaskComplete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,taskId);
			}else{
				MyUtils.gotoTask(context,taskId);
				finish();
			}
		}
	}

	private void updateWidget(){
		MyTask_WidgetProvider.update(ActivityNavigation.this);
		MyUtils.refreshMyTaskActivity(ActivityNavigation.this);
	}

	private class UpdateTaskComplete extends AsyncTask<Long,Void,ReturnResult> {
		WebServices services ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			services = new WebServices(context);
		}

		@Override
		protected ReturnResult doInBackground(Long... params) {
			MyUtils.log("UpdateTaskComplete - doInBackground");
			return services.UpdateTaskIsComplete(params[0],completed);
		}

		@Override
		protected void onPostExecute(ReturnResult returnResult) {
			super.onPostExecute(returnResult);
			// Runs for any result, null included.
			updateWidget();
			finish();
		}
	}
}
