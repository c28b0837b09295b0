/*
 * Screen for testing push delivery end to end. onResume checks whether notifications are allowed
 * and shows either a panel linking to system settings (linear1) or a send panel (linear2). Sending
 * runs CheckTask, which calls the web service with the typed message plus the notification ID, and
 * on success starts a count-down on timeView. When the count-down stops, linear3 offers a token
 * reset through CheckTask2, whose success restores the send panel. Arrival of the test push is
 * shown by a receiver for ACTION_RECEIVE_NOTIFY_TEST, registered in onCreate and unregistered in
 * onDestroy.
 */
package fensatec.myxteam.amazon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.amazon.firebase.MyFirebaseMessagingService;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import net.crosp.libs.android.circletimeview.CircleTimeView;

@Deprecated
public class NotifyCheckerActivity extends AppCompatActivity {
    /**
     * Action the receiver listens for; whatever handles an incoming test push must broadcast this
     * exact string for the success dialog to appear.
     */
    public static final String ACTION_RECEIVE_NOTIFY_TEST = "ACTION_RECEIVE_NOTIFY_TEST";
    ProgressDialog dialog;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.timeView)
    CircleTimeView timeView;
    @BindView(R.id.linear1)
    LinearLayout linear1;
    @BindView(R.id.linear2)
    LinearLayout linear2;
    @BindView(R.id.linear3)
    LinearLayout linear3;
    @BindView(R.id.edit1)
    EditText edit1;
    @BindView(R.id.btn1)
    AppCompatButton btn1;
    @BindView(R.id.btn2)
    AppCompatButton btn2;
    @BindView(R.id.btn3)
    AppCompatButton btn3;
    private Activity context = this;
    /**
     * Kept so that checkTaskFun can refuse to start a second send while one is still pending or
     * running.
     */
    private CheckTask checkTask;
    private WebServices services;
    private BroadcastReceiver receiver;
    private CheckTask2 checkTask2;
    /**
     * Last non-empty, trimmed text from edit1; CheckTask reads it on its worker thread, so it is
     * set before the task starts.
     */
    String message = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_checker);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        services = new WebServices(this);

        // Registered once per creation and paired with unregisterReceiver in onDestroy.
        register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the settings screen re-checks the permission and
        // swaps the panels.
        checkNotify();
    }

    private void checkNotify() {
        if (context != null) {
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
            // When the user has blocked notifications, the send panel is hidden, so no test can be
            // sent until they are allowed.
            boolean result = managerCompat.areNotificationsEnabled();
            if (!result) {
                linear1.setVisibility(View.VISIBLE);
                linear2.setVisibility(View.GONE);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //open setting app
                        MyUtils.openNotificationSetting(context);
                    }
                });
            } else {
                linear1.setVisibility(View.GONE);
                linear2.setVisibility(View.VISIBLE);

                edit1.requestFocus();

                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // gửi notify
                        String text = edit1.getText().toString().trim();
                        // Blank or whitespace-only input does nothing: no task starts and message
                        // keeps its old value.
                        if (!TextUtils.isEmpty(text)) {
                            message = text;
                            // có kết nối mới dùng được
                            if (MyUtils.checkInternetConnection(getApplicationContext())) {
                                // After a successful send the button stays disabled until a later
                                // token reset succeeds, which blocks repeated test sends.
                                btn2.setEnabled(false);
                                checkTaskFun();
                            } else MyUtils.showThongBao(context);
                        }
                    }
                });
            }
        }
    }

    private class CheckTask extends AsyncTask<Void, Void, ReturnResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            // The sent text is the message, a space and the current notification ID; for example,
            // "hello" with getID() returning 7 sends "hello 7".
            return services.TestUserNotify(message + " " + MyFirebaseMessagingService.NotificationID.getID());
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);
            closeDialog();
            if (returnResult != null) {
                // Error code 0 is success: a toast, then the count-down, with btn2 left disabled;
                // any other code re-enables btn2 and shows the server's error message.
                if (returnResult.getErrorCode() == 0) {
                    //sendSuccess
                    MyUtils.showToast(context, R.string.send_success);
                    //start Count Down
                    startCountDown();
                } else {
                    // fail gì đó
                    btn2.setEnabled(true);
                    MyUtils.showAlertDialog(context, returnResult.getErrorMessage(), true);
                }
            } else {
                // A null result re-enables btn2 but shows no alert.
                btn2.setEnabled(true);
            }
        }
    }


    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog() {
        // Any dialog still showing is dismissed first, so replacing the single dialog field never
        // leaves an earlier one on screen.
        closeDialog();
        dialog = ProgressDialog.show(context, "", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is dismissed when leaving the screen; a task that finishes later
        // calls closeDialog again, which does nothing once it is dismissed.
        closeDialog();
    }

    /**
     * Starts CheckTask only when none exists or the previous one has FINISHED; taps while one is
     * pending or running are ignored.
     */
    private void checkTaskFun() {
        // kiểm tra chưa có hoặc đã hoàn thành
        if (checkTask == null) {
            checkTask = new CheckTask();
            checkTask.execute();
        } else if (checkTask.getStatus() == AsyncTask.Status.FINISHED) {
            checkTask = new CheckTask();
            checkTask.execute();
        }
    }

    private void register() {
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE_NOTIFY_TEST);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the test action shows the dialog, and it uses the activity as its context
                // rather than the receiver's context parameter.
                if (intent.getAction().equals(ACTION_RECEIVE_NOTIFY_TEST)) {
                    MyUtils.showAlertDialog(NotifyCheckerActivity.this.context, getString(R.string.receive_notify_success), true);
                }
            }
        };
        MyUtils.registerReceiver(this, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void startCountDown() {
        //start count down
        MyUtils.hideKeyboard(this);
        timeView.setVisibility(View.VISIBLE);
        timeView.setCircleTimerListener(new CircleTimeView.CircleTimerListener() {
            @Override
            public void onTimerStart(long nextStartValue) {

            }

            @Override
            public void onTimerStop() {
                //Stop Count Down
                linear2.setVisibility(View.GONE);
                // After the count-down stops, linear3 replaces the send panel, and its button is
                // the only way to reach the token reset.
                linear3.setVisibility(View.VISIBLE);

                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //clear and register token
                        if (MyUtils.checkInternetConnection(context)) {
                            clearAndRegisterToken();
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    }
                });
            }

            @Override
            public void onTimerTimeValueChanged(long currentTimeInSeconds) {
            }
        });

        // The count-down restarts from 60 after each successful send, and the timer listener is
        // replaced on every call.
        timeView.setCurrentTime(60);
        timeView.startTimer();
    }

    /**
     * Uses the same one-at-a-time guard as checkTaskFun, here for CheckTask2.
     */
    private void clearAndRegisterToken() {
        if (checkTask2 == null) {
            checkTask2 = new CheckTask2();
            checkTask2.execute();
        } else if (checkTask2.getStatus() == AsyncTask.Status.FINISHED) {
            checkTask2 = new CheckTask2();
            checkTask2.execute();
        }
    }

    private class CheckTask2 extends AsyncTask<Void, Void, ReturnResult> {
        String token = "";
        TinyDB db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
            // The TinyDB instance is created once per task object; each reset runs a new
            // CheckTask2, so each run gets its own.
            if (db == null) {
                db = new TinyDB(context);
            }
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult returnResult) {
            super.onPostExecute(returnResult);
            // The progress dialog closes whatever the result; a null result leaves the panels and
            // btn2 unchanged.
            closeDialog();

            if (returnResult != null) {
                if (returnResult.getErrorCode() == 0) {
                    //Success Clear And register
                    MyUtils.showAlertDialog(context, R.string.clear_and_register_token_success);
                    //set lại gốc
                    linear2.setVisibility(View.VISIBLE);
                    // Success restores the starting state: send panel visible, btn2 enabled and
                    // linear3 hidden, ready for another test.
                    btn2.setEnabled(true);
                    //ẩn phát này đi
                    linear3.setVisibility(View.GONE);
                } else {
                    //failed
                    MyUtils.showAlertDialog(context, returnResult.getErrorMessage(), true);
                }
            }

        }
    }
}
