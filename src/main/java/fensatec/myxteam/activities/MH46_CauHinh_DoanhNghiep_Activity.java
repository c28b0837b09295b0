/*
 * Edits four enterprise settings as checkboxes. When the screen opens it fetches the current
 * values from the server and ticks the boxes, and the save button sends the boxes' states back.
 * Each direction runs in its own AsyncTask; starting one cancels any unfinished task of the same
 * kind, and onDestroy cancels both. The two tasks share one progress bar, shown before the work
 * and hidden after it, so whichever finishes first hides it.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.CorpConfig;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

public class MH46_CauHinh_DoanhNghiep_Activity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.progressBarMore)
    ProgressBar progress;
    @BindView(R.id.cb1)
    AppCompatCheckBox cb1;
    @BindView(R.id.cb2)
    AppCompatCheckBox cb2;
    @BindView(R.id.cb3)
    AppCompatCheckBox cb3;
    @BindView(R.id.cb4)
    AppCompatCheckBox cb4;
    @BindView(R.id.btnSave)
    Button btnSave;

    private SetCorpConfigTask setCorpConfigTask;
    private GetCorpConfigTask getCorpConfigTask;
    private TinyDB db;
    private WebServices services;
    private UserModel user;

    /**
     * The activity is its own Context, so this field is valid from construction on.
     */
    private Context context = this;

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh46_cauhinh_doanhnghiep);
        ButterKnife.bind(this);
        user = MyUtils.getUserModelFromFile(context);
        db = new TinyDB(this);
        services = new WebServices(context);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorpConfig();
            }
        });
        getCorpConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled task skips onPostExecute, so it changes neither the boxes nor the progress
        // bar after the screen is gone.
        if (getCorpConfigTask != null && getCorpConfigTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCorpConfigTask.cancel(true);
        }
        if (setCorpConfigTask != null && setCorpConfigTask.getStatus() != AsyncTask.Status.FINISHED) {
            setCorpConfigTask.cancel(true);
        }
    }

    private void getCorpConfig() {
        if (MyUtils.checkInternetConnection(context)) {
            // Cancelling the old fetch keeps an older response from overwriting the boxes after a
            // newer one.
            if (getCorpConfigTask != null && getCorpConfigTask.getStatus() != AsyncTask.Status.FINISHED) {
                getCorpConfigTask.cancel(true);
            }
            getCorpConfigTask = new GetCorpConfigTask();
            getCorpConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void setCorpConfig() {
        if (MyUtils.checkInternetConnection(context)) {
            // A repeated tap cancels the unfinished save, so only the newest one reports back.
            if (setCorpConfigTask != null && setCorpConfigTask.getStatus() != AsyncTask.Status.FINISHED) {
                setCorpConfigTask.cancel(true);
            }

            setCorpConfigTask = new SetCorpConfigTask();
            setCorpConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private class SetCorpConfigTask extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult result = null;
            // Connection and user are checked again on the worker thread; if either check fails,
            // the result is null and onPostExecute only hides the progress bar.
            if (MyUtils.checkInternetConnection(context) && user != null) {
                // The four states are passed in cb1 to cb4 order; the fetch below fills those same
                // boxes from the invite auto-accept, only-admin-create-project,
                // assigned-not-allow-change and member-can-move-task values.
                result = services.SetEnterpriseConfig(cb1.isChecked(), cb2.isChecked(), cb3.isChecked(), cb4.isChecked());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // Only an error code of 0 shows the success toast; any other code or a null result
            // fails silently.
            if (result != null && result.getErrorCode() == 0) {
                MyUtils.showToast(context, R.string.update_success);
            }
            hideProgress();
        }
    }

    private class GetCorpConfigTask extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            ReturnResult result = null;
            if (MyUtils.checkInternetConnection(context) && user != null) {
                result = services.GetUserEnterpriseConfig();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // A failed or null result leaves the boxes at their layout defaults.
            if (result != null && result.getErrorCode() == 0) {
                if (result.getData() != null) {
                    // The data is cast to CorpConfig; any other type would throw here.
                    CorpConfig config = (CorpConfig) result.getData();
                    if (config != null) {
                        cb1.setChecked(config.isInviteAutoAccept());
                        cb2.setChecked(config.isOnlyAdminCreateProject());
                        cb3.setChecked(config.isAssignedNotAllowChange());
                        cb4.setChecked(config.isMemberCanMoveTask());
                    }
                }
            }
            // Runs for success and failure alike, so the bar never stays up after a completed
            // fetch.
            hideProgress();
        }
    }
}
