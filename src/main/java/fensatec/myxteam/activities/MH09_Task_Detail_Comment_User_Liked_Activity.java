/*
 * Shows the users who liked one comment. onCreate binds views, sets a back arrow that finishes the
 * screen and sets a vertical list, then reads COMMENT_ID from the intent and starts
 * GetCommentLikeTask. The task shows a progress bar, fetches likes through the web service in the
 * background, and installs the adapter on success with a non-empty list. onDestroy cancels a
 * running task.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.UserCommentLike;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;

import io.nlopez.smartlocation.R;

import java.util.ArrayList;

public class MH09_Task_Detail_Comment_User_Liked_Activity extends
		AppCompatActivity {
	private Context context = this;
	private TinyDB db;
	private WebServices services;
	private GetCommentLikeTask getCommentTask;
	@BindView(fensatec.teamwork.R.id.recyclerView)
	RecyclerView rv;
	@BindView(R.id.progressBar)
	ProgressBar progress;
	@BindView(fensatec.teamwork.R.id.toolbar)
	Toolbar toolbar;
	@BindView(butterknife.R.id.title)
	TextView title;
	private UserModel user;

	// ************** Private Class Method **************

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	// ************** Override Class Method **************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(fensatec.teamwork.R.layout.mh09_user_liked);
		// Binding must happen before any annotated view below is touched.
		ButterKnife.bind(this);
		this.user = MyUtils.getUserModelFromFile(context);
		this.db = new TinyDB(this);
		this.services = new WebServices(this);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(fensatec.teamwork.R.drawable.ic_arrow_back_black_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			long commentId = bundle.getLong("COMMENT_ID");
			// getLong returns 0 when the extra is missing, so a missing or non-positive id loads
			// nothing and the list stays empty.
			if (commentId > 0) {
				getUserLiked(commentId);
			}
		}
	}

	private void getUserLiked(long commentId) {
		getCommentTask = new GetCommentLikeTask(commentId);
		getCommentTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (getCommentTask != null) {
			// Cancelling means AsyncTask skips onPostExecute, so a late result does not touch
			// views of a destroyed screen.
			getCommentTask.cancel(true);
			getCommentTask = null;
		}
		super.onDestroy();
	}

	// ************** Async Task **************

	private class GetCommentLikeTask extends AsyncTask<Void, Void, ReturnResult> {
		long commentId;

		public GetCommentLikeTask(long commentId) {
			super();
			this.commentId = commentId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(Void... params) {
			// Offline returns null, which onPostExecute treats as nothing to show and shows no
			// message.
			if (MyUtils.checkInternetConnection(context))
				return services.GetCommentLikes(commentId);
			return null;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			hideProgress();
			if (result != null) {
				if (result.getErrorCode() == 0) {
					if (result.getData() != null) {
						// The data payload is cast to a list of likes; an empty list leaves the
						// adapter unset.
						ArrayList<UserCommentLike> data = (ArrayList<UserCommentLike>) result
								.getData();
						if (data != null && data.size() > 0) {
							MH09_Task_Detail_Comment_User_Liked_Adapter adapter = new MH09_Task_Detail_Comment_User_Liked_Adapter(
									context, data);
							rv.setAdapter(adapter);
						}
					}
				} else {
					// Non-zero error codes show the server's message in a dialog.
					MyUtils.showAlertDialog(context, result.getErrorMessage());
				}
			}
		}
	}
}
