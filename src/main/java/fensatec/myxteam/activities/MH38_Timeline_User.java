package fensatec.myxteam.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Timeline of a contact: hosts MH25_Fragment_5 with the PROJECT_MEMBER_MODEL it was started with.
 */
public class MH38_Timeline_User extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, and adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            MH25_Fragment_5 fragment = MH25_Fragment_5.newInstance();
            // All extras are passed on unchanged; without extras the fragment gets no arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
