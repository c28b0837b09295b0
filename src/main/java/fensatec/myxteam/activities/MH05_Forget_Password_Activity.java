/*
 * Lets a user ask a web service to recover the password for an email address. A click on the
 * recovery button checks the connection, then that the trimmed email is non-empty and well formed,
 * and only then starts a RecoveryTask. The task reads the shared email field, shows a progress
 * dialog while the request runs, and reports the server's message, or shows a toast when no result
 * came back.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

/*
 * QUEN MAT KHAU
 */
public class MH05_Forget_Password_Activity extends Activity {
    private Button btnRecoveryPassword;
    private EditText txtEmail;
    private Activity context = this;
    private ImageView imgBack;
    private RecoveryTask task;
    private WebServices services;
    /**
     * Assigned on the UI thread just before the task starts and read by doInBackground on a worker
     * thread, so it must be set before execute is called.
     */
    String email = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh05_forget_password);
        services = new WebServices(this);
        imgBack = (ImageView)findViewById(R.id.imgBack);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        btnRecoveryPassword = (Button)findViewById(R.id.btnRecoveryPassword);
        btnRecoveryPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: connection, then empty input, then email format. Each
                // failure shows its own message and starts nothing.
                if (MyUtils.checkInternetConnection(context)) {
                    email = txtEmail.getText().toString().trim();
                    if (!email.equals("")) {
                            if(MyUtils.isEmailAddress(email)) {
                                // An AsyncTask instance runs only once, so a new one is made when
                                // none exists or the last has FINISHED. While one is pending or
                                // running, further clicks do nothing, which keeps at most one
                                // request in flight.
                                if (task == null) {
                                    task = new RecoveryTask();
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else if (task.getStatus() == AsyncTask.Status.FINISHED) {
                                    task = new RecoveryTask();
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                            else
                            {
                                MyUtils.showToast(context,R.string.email_invalid);
                            }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * The request runs off the UI thread, and the UI-thread callbacks open and dismiss a progress
     * dialog around it.
     */
    private class RecoveryTask extends AsyncTask<Void, Void, ReturnResult> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=ProgressDialog.show(context,"","");
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            return services.CheckForgotPassword(email);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            dialog.dismiss();
            dialog=null;
            // A null result gets a fixed toast. Error code 0 and any other code both show the
            // server's message, and they differ only in the flag passed to showAlertDialog.
            if (result !=null) {
                if (result.getErrorCode() == 0) {
                    MyUtils.showAlertDialog(context,result.getErrorMessage(),true);
                } else {
                    MyUtils.showAlertDialog(context,result.getErrorMessage(),false);
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
