/*
 * Screen that sends a chat-contact invitation to an e-mail address typed by the user. Tapping the
 * add button trims and checks the address, checks the network, and then starts one background
 * InviteTask. That task calls the web service with the address kept in the email field. On the
 * main thread, the result is turned into toast messages, and on success a broadcast carries the
 * new member to other parts of the app. At most one task runs at a time, because a new one starts
 * only when none exists or the previous one has finished.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MH26_Add_Contact extends Activity {

    /**
     * The activity itself, kept as a field so that listeners and the inner task can reach it
     * without Outer.this.
     */
    private Activity context = this;
    /**
     * Holds the latest invite task. Its status decides whether another tap may start a new
     * request.
     */
    private InviteTask inviteTask;
    /**
     * Written by the click handler before the task starts and read by doInBackground. It is not
     * changed while a task runs, because no new task starts until the old one finishes.
     */
    private String email = "";
    private WebServices services;

    @BindView(R.id.button1)
    Button btnAdd;
    @BindView(R.id.editText1)
    EditText txtEmail;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.loading_progress)
    SmoothProgressBar loading_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh26_add_contact);
        // Binding must follow setContentView so the view fields are filled before the listeners
        // below use them.
        ButterKnife.bind(this);
        services = new WebServices(this);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = txtEmail.getText().toString().trim();
                // An empty address after trimming is ignored with no message. Only a non-empty but
                // malformed address shows the invalid-email toast.
                if(!email.equals(""))
                {
                    if(MyUtils.isEmailAddress(email))
                    {
                        if(MyUtils.checkInternetConnection(context))
                        {
                            // Taps while a request is pending or running do nothing. A new task
                            // starts only when there is none or the previous one is FINISHED,
                            // because an AsyncTask instance cannot be executed twice.
                            if(inviteTask == null)
                            {
                                inviteTask = new InviteTask();
                                // The thread-pool executor runs the request in parallel with other
                                // AsyncTasks instead of queueing behind them on the default serial
                                // executor.
                                inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            else
                            {
                                if(inviteTask.getStatus() == AsyncTask.Status.FINISHED)
                                {
                                    inviteTask = new InviteTask();
                                    inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                        else
                        {
                            MyUtils.showThongBao(context);
                        }
                    }
                    else
                    {
                        MyUtils.showToast(context, R.string.email_invalid);
                    }
                }
            }
        });
    }

    /**
     * Runs the invitation request off the main thread. It shows the progress bar before the call
     * and hides it once the result arrives.
     */
    private class InviteTask extends AsyncTask<Void, Void, ReturnResult>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The keyboard is hidden before the request so the progress bar and the later toast
            // are not covered.
            MyUtils.hideKeyboard(txtEmail, context);
            loading_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            return services.InviteNewChatContact(email);
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            loading_progress.setVisibility(View.GONE);
            // A null result is treated as a failure to reach the server. Any non-null result is
            // shown to the user by its error code.
            if(result != null)
            {
                // Error code 0 means success and 1 means the address is already a contact. Any
                // other code shows the server's own error message.
                if(result.getErrorCode() == 0)
                {
                    txtEmail.setText("");
                    Toast.makeText(context, getResources().getString(R.string.invite_success), Toast.LENGTH_SHORT).show();

                    // On success the data payload is cast to WorkspaceMemberModel. When present,
                    // it is broadcast with the action ACTION_ADD_CONTACT and the extra MODEL, so
                    // receivers can add the member without reloading.
                    WorkspaceMemberModel mem = (WorkspaceMemberModel) result.getData();
                    if(mem != null)
                    {
                        Intent intent = new Intent("ACTION_ADD_CONTACT");
                        intent.putExtra("MODEL", mem);
                        context.sendBroadcast(intent);
                    }
                }
                else if(result.getErrorCode() == 1)
                {
                    Toast.makeText(context, getResources().getString(R.string.email_exists_in_contacts), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                // The input is cleared after every server reply, including errors, so the same
                // address is not resent by accident.
                txtEmail.setText("");
            }
            else
            {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
