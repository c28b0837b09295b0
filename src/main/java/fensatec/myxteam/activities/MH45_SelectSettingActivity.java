/*
 * Shows a settings menu with three entries that each open another screen, but only while the
 * device is online; offline, a tap calls MyUtils.showThongBao instead. The third entry appears
 * only when the user's plan has business config turned on. When the notify config screen returns
 * RESULT_OK, the seventeen notify flags in default shared preferences are read. On a background
 * thread they are then saved locally through MH25_Manage_Notify_Config and sent to the server.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

public class MH45_SelectSettingActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.linear1)
    LinearLayout linear1;
    @BindView(R.id.linear2)
    LinearLayout linear2;
    @BindView(R.id.linear3)
    LinearLayout linear3;

    /**
     * The activity is its own Context, so this field can be set at construction and used inside
     * the listeners.
     */
    private Context context = this;
    /**
     * Ties the notify config screen's result back to the branch in onActivityResult.
     */
    private int REQUEST_CODE_SETTING = 111;

    private TinyDB db;
    private WebServices services;
    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh45_select_setting);
        ButterKnife.bind(this);
        // May be null; the business entry check below guards for that.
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
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not once at startup.
                if (MyUtils.checkInternetConnection(context) == true) {
                    Intent intent = new Intent(context, MH37_User_Notify_Config.class);
                    // Started for a result, unlike the other two entries, so its saved flags can
                    // be pushed when it returns.
                    startActivityForResult(intent, REQUEST_CODE_SETTING);
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtils.checkInternetConnection(context) == true) {
                    Intent intent = new Intent(context, MH47_My_XBot_Activity.class);
                    startActivity(intent);
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtils.checkInternetConnection(context) == true) {
                    Intent intent = new Intent(context, MH46_CauHinh_DoanhNghiep_Activity.class);
                    startActivity(intent);
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });

        // Hidden by default; shown only when the user and the plan are present and the business
        // config flag is true.
        linear3.setVisibility(View.GONE);
        if (user != null && user.getUserPlan() != null && user.getUserPlan().isBusinessConfig()) {
            linear3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or any other request code leaves the stored flags unsent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SETTING) {
            // A key that was never written reads as false.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean task_1 = preferences.getBoolean("task_1", false);
            boolean task_2 = preferences.getBoolean("task_2", false);
            boolean task_3 = preferences.getBoolean("task_3", false);
            boolean task_4 = preferences.getBoolean("task_4", false);
            boolean task_5 = preferences.getBoolean("task_5", false);
            boolean task_6 = preferences.getBoolean("task_6", false);
            boolean task_7 = preferences.getBoolean("task_7", false);
            boolean task_8 = preferences.getBoolean("task_8", false);

            boolean project_1 = preferences.getBoolean("project_1", false);
            boolean project_2 = preferences.getBoolean("project_2", false);
            boolean project_3 = preferences.getBoolean("project_3", false);
            boolean project_4 = preferences.getBoolean("project_4", false);

            boolean owner_project_1 = preferences.getBoolean("owner_project_1", false);
            boolean owner_project_2 = preferences.getBoolean("owner_project_2", false);
            boolean owner_project_3 = preferences.getBoolean("owner_project_3", false);
            boolean owner_project_4 = preferences.getBoolean("owner_project_4", false);
            boolean owner_project_5 = preferences.getBoolean("owner_project_5", false);

            // Offline, neither the local save nor the server call happens for this result.
            if (context != null && MyUtils.checkInternetConnection(context)) {
                // No onPostExecute is defined, so the server's ReturnResult is discarded and the
                // user gets no feedback.
                new AsyncTask<Void, Void, ReturnResult>() {
                    @Override
                    protected ReturnResult doInBackground(Void... voids) {
                        // The local copy is written first, so it is kept even if the server call
                        // below fails.
                        new MH25_Manage_Notify_Config(context).saveHashMap(task_1, task_2, task_3, task_4,
                                task_5, task_6, task_7, task_8,
                                project_1, project_2, project_3, project_4,
                                owner_project_1, owner_project_2, owner_project_3, owner_project_4, owner_project_5);

                        // The same seventeen flags go to the server in the same order as the local
                        // save: eight task flags, four project flags and five owner project flags.
                        return services.SetUserNotifySetting(task_1, task_2, task_3, task_4,
                                task_5, task_6, task_7, task_8,
                                project_1, project_2, project_3, project_4,
                                owner_project_1, owner_project_2, owner_project_3, owner_project_4, owner_project_5);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }


}
