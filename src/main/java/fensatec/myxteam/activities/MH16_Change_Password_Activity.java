/*
 * Lets the signed-in user change their password. The confirm button first checks connectivity. It
 * then requires all three fields to be non-empty, the first to equal the password in the locally
 * stored security record, and the second and third to match. Only then does it start RecoveryTask,
 * which sends the old and new passwords to the web service. On success the task writes the new
 * password into the stored security record, the stored user model and the account provider. It
 * then broadcasts two finish actions, sets LAST_LOGIN to 0, opens the loading screen and closes
 * this one.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.objects.user.UserModelSecurity;
import fensatec.myxteam.provider.ProviderUtils;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

public class MH16_Change_Password_Activity extends Activity {

	/**
	 * Held so the anonymous listeners and the inner task can use the activity as a Context.
	 */
	private Activity context = this;
	private ImageView imgBack,imgOK;
	private EditText edit1,edit2,edit3;
	private WebServices services;
	/**
	 * Read once in onCreate and may be null, so onPostExecute only updates it when present.
	 */
	private UserModel user;
	/**
	 * Acts as a guard: a new request starts only when this is null or FINISHED, so repeated taps
	 * while one is pending or running do nothing.
	 */
	private RecoveryTask task;
	private TinyDB db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh16_change_password);
		
		services =new WebServices(this);
		user=MyUtils.getUserModelFromFile(context);
		db=new TinyDB(this);
		imgBack=(ImageView)findViewById(R.id.imgBack);
		imgOK=(ImageView)findViewById(R.id.imgOK);
		
		edit1=(EditText)findViewById(R.id.edit1);
		edit2=(EditText)findViewById(R.id.edit2);
		edit3=(EditText)findViewById(R.id.edit3);
		
		imgOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(MyUtils.checkInternetConnection(context))
				{
					// Values are trimmed, so a field holding only spaces counts as empty.
					String pass1=edit1.getText().toString().trim();
					String pass2=edit2.getText().toString().trim();
					String pass3=edit3.getText().toString().trim();
					
					if(pass1.equals("")==false&&pass2.equals("")==false&&pass3.equals("")==false)
					{
						UserModelSecurity security = MyUtils.getUserModelSecurity_FromFile(context);
						// With no stored security record this is null, pass1.equals(null) is
						// false, and the user sees the incorrect-password toast.
						String currentPass = security != null ? security.getPassword() : null;
						
						if(pass1.equals(currentPass)==true)
						{
							if(pass2.equals(pass3)==true)
							{
								if(task==null)
								{
									task=new RecoveryTask();
									task.execute(pass1,pass2);
								}
								else
								{
									if(task.getStatus()==AsyncTask.Status.FINISHED)
									{
										task=new RecoveryTask();
										task.execute(pass1,pass2);	
									}
								}
							}
							else MyUtils.showToast(context, R.string.password_not_match);
						}
						else MyUtils.showToast(context, R.string.password_incorrect);
					}		
					else Toast.makeText(context, getResources().getString(R.string.vui_long_nhap_day_du_thong_tin), Toast.LENGTH_SHORT).show();
				}
				else MyUtils.showThongBao(context);
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private class RecoveryTask extends AsyncTask<String, Void, ReturnResult>
	{

		/**
		 * Set from params in doInBackground and read in onPostExecute, so the value saved locally
		 * is the same one sent to the server.
		 */
		private String pass="";
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=ProgressDialog.show(context, "", "");
		}
		
		@Override
		protected ReturnResult doInBackground(String... params) {
			ReturnResult temp=null;
			
			// Parameter order matches execute(pass1, pass2): old password first, new password
			// second.
			String oldPass=params[0];
			pass=params[1];
			
			// A null return reaches onPostExecute, which shows the cannot-reach-server string
			// instead of a server message.
			temp=services.ChangePassword(oldPass, pass);
			
			return temp;
		}
		
		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			dialog.dismiss();
			dialog=null;
			
			if(result!=null)
			{
				// Error code 0 is success; any other code only shows the server's message and
				// leaves all stored data unchanged.
				if(result.getErrorCode()==0)
				{
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					
					UserModelSecurity security = MyUtils.getUserModelSecurity_FromFile(context);
					
					if(security!=null)
					{
						security.setPassword(pass);
						MyUtils.writeUserModelSecurity_ToFile(security, context);
					}
						
					if(user!=null)
					{
						user.setPassword(pass);
						MyUtils.writeUserModelToFile(user, context);
						
						ProviderUtils.saveAccountProvider(user.getEmail()
								, pass
								, user.getAvatar()
								, user.getUserName()
								, getContentResolver());
					}
					
					// Sent for any receivers registered on these action names, before the loading
					// screen is started.
					Intent intent = new Intent("Finish_MH25Main");
					sendBroadcast(intent);
					
					Intent intent1 = new Intent("FinishMH15UserDetail");
					sendBroadcast(intent1);
					
					db.putLong("LAST_LOGIN", 0);
					
					startActivity(new Intent(context, MH01_Loading_Activity.class));
					finish();
					
				}
				else
				{
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
