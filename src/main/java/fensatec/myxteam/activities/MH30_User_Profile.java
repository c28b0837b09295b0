/*
 * Profile screen that shows the mh30_user_profile layout, binds the back icon and the title, and
 * closes when either is tapped.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.teamwork.R;

public class MH30_User_Profile extends Activity {

	private SharedPreferences sp;
    private ProjectMemberModel userSelected;
	@BindView(R.id.imgBack)
    ImageView imgBack;
	@BindView(R.id.txtTitle)
    TextView txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh30_user_profile);
        ButterKnife.bind(this);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		txtTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        Bundle b = getIntent().getExtras();
		if(b != null){
            // Read as a long that defaults to 0 when the extra is missing; the value stays local
            // to this block.
            long ID_USER_TO_PROFILE = b.getLong("ID_PROJECT_MEMBER_MODEL", 0);
		}
	}
}
