/*
 * Creates a workspace from a required name and an optional description. The confirm button hides
 * the keyboard and checks connectivity. It copies the trimmed field values into wsName and
 * wsDescription, then runs CreateWorkspaceTask on the thread pool executor. The task reads those
 * two fields in the background and calls the web service. On success it returns the created
 * UserWorkspaceModel to the caller under "USER_WORKSPACE_MODEL" with RESULT_OK.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

public class MH18_New_Workspace extends Activity {
	private Activity context = this;

	private ImageView imgBack, imgOK;
	private RobotoEditText name, description;
	private WebServices services;
	private CreateWorkspaceTask createWorkspaceTask;
	
	/**
	 * Written on the UI thread just before the task is executed and read by doInBackground, so a
	 * running task sends the values captured at the tap.
	 */
	String wsName = "";
	String wsDescription = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh18_new_workspace);
		name = (RobotoEditText) findViewById(R.id.txtName);
		description = (RobotoEditText) findViewById(R.id.txtDescription);
		imgOK = (ImageView) findViewById(R.id.imgOK);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		services = new WebServices(context);
		
		MyUtils.getUserModelFromFile(context);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		imgOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyUtils.hideKeyboard(name, context);
				if (MyUtils.checkInternetConnection(context)) {
					wsName = name.getText().toString().trim();
					wsDescription = description.getText().toString().trim();
					// Only the name is checked; an empty description is sent as an empty string.
					if (TextUtils.isEmpty(wsName) == false) {
						// A tap while a task is pending or running starts nothing; a new task is
						// built only when none exists or the last one has FINISHED.
						if (createWorkspaceTask == null) {
							createWorkspaceTask = new CreateWorkspaceTask();
							createWorkspaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[] {});
						} else if (createWorkspaceTask.getStatus() == AsyncTask.Status.FINISHED) {
							createWorkspaceTask = new CreateWorkspaceTask();
							createWorkspaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[] {});
						}
					} else {
						MyUtils.showToast(context, R.string.please_input_info);
						name.requestFocus();
					}

				} else
					MyUtils.showThongBao(context);
			}
		});
	}

	private class CreateWorkspaceTask extends
			AsyncTask<Void, Void, ReturnResult> {
		/**
		 * Created at most once per task and set back to null after dismissal in onPostExecute.
		 */
		private ProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null)
				dialog = ProgressDialog.show(context, "", "");
		}

		@Override
		protected ReturnResult doInBackground(Void... arg0) {
			ReturnResult temp = null;
			// If no user model is stored, no request is made and the null result is reported with
			// the same toast as an unreachable server.
			UserModel userModel = MyUtils.getUserModelFromFile(context);
			if (userModel != null)
				temp = services.CreateWorkspace(wsName, wsDescription);
			return temp;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				if (result.getErrorCode() == 0) {
					Toast.makeText(
							context,
							getResources().getString(R.string.create_success),
							Toast.LENGTH_SHORT).show();
					
					// The cast assumes a successful create carries a UserWorkspaceModel as its
					// data; a different type would throw ClassCastException here.
					UserWorkspaceModel uwModel = (UserWorkspaceModel) result.getData();
					Intent intentMain = new Intent();
					intentMain.putExtra("USER_WORKSPACE_MODEL", uwModel);
					setResult(RESULT_OK, intentMain);
					finish();
				} else {
					Toast.makeText(context, result.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(
						context,
						getResources().getString(
								R.string.khong_the_lien_lac_voi_may_chu),
						Toast.LENGTH_SHORT).show();
		}

	}
}
