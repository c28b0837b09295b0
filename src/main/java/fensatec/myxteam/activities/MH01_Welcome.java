/*
 * First screen for users with no saved account. It offers sign-up or login, and each button opens
 * its screen and finishes this one. It also listens for its own ACTION_FINISH broadcast so other
 * screens can close it, and it unregisters that receiver on destroy.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

public class MH01_Welcome extends Activity {
	@BindView(R.id.button1)
	Button signUp;
	@BindView(R.id.button2)
	Button login;
	LayoutInflater mLayoutInflater;

	/**
	 * The action string includes the class's simple name, so any sender must build it from this
	 * constant.
	 */
	public static final String ACTION_FINISH = "ACTION_FINISH_" + MH01_Welcome.class.getSimpleName();
	private BroadcastReceiver receiver;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh01_welcome);
        ButterKnife.bind(this);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// ButterKnife.bind has already set these fields; findViewById looks up the same ids again
		// before the listeners are attached.
		signUp = (Button) findViewById(R.id.button1);
		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MH01_Welcome.this, MH03_SignUp_Activity.class);
				MH01_Welcome.this.startActivity(intent);
				MH01_Welcome.this.finish();
			}
		});

		login = (Button) findViewById(R.id.button2);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MH01_Welcome.this, MH02_Login_Activity.class);
				MH01_Welcome.this.startActivity(intent);
				MH01_Welcome.this.finish();
			}
		});

		registerReceiver();
    }



	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Any broadcast that carries ACTION_FINISH closes this screen.
				if (action.equalsIgnoreCase(ACTION_FINISH)) {
					finish();
				}
			}
		};

		MyUtils.registerReceiver(this,
				receiver,
				new IntentFilter(ACTION_FINISH)
		);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
