/*
 * Shows the due date chooser layout and creates a WebServices helper for this activity; nothing
 * else happens when it starts.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.os.Bundle;

import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

public class MH12_Choose_Due_Date_Activity extends Activity {
    private WebServices services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh12_choose_due_date);
        services = new WebServices(this);
    }

}
