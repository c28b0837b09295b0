package fensatec.myxteam.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import fensatec.teamwork.R;

/**
 * Notification switches, kept in the default shared preferences; the caller reads them back on
 * RESULT_OK.
 */
public class MH37_User_Notify_Config extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Values are stored by the preference framework as the switches change.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_notify_config);
        // The result is set at creation, so every way out of the screen, including back, reports
        // RESULT_OK.
        setResult(RESULT_OK);
    }
}
