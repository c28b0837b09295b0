/*
 * Receives an intent carrying a data URI, forwards the URI and finishes immediately. If
 * MH25_Main_Activity.isExists, the URI is sent as an in-app broadcast under ACTION_OPEN_DEEP_LINK;
 * otherwise MH01_Loading_Activity starts with it. With no usable URI it starts the loading
 * activity only when the main activity is absent.
 */
package fensatec.myxteam.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import fensatec.myxteam.utils.MyUtils;

public class DeeplinkActivity extends AppCompatActivity {

    /**
     * Extra key carrying the URI string in both the broadcast and the loading-activity intent.
     */
    public final static String DEEP_LINK_URI = "DEEP_LINK_URI";
    public final static String IS_FROM_DEEP_LINK = "IS_FROM_DEEP_LINK";

    private String deeplinkUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyUtils.log("DeeplinkActivity...");

        runDeepLinking();
    }

    private void runDeepLinking() {

        Intent currentIntent = getIntent();

        if (currentIntent != null) {

            Uri data = currentIntent.getData();

            // Opaque URIs such as "mailto:x" are not hierarchical and take the no-URI branch.
            if (data != null && data.isHierarchical()) {

                deeplinkUri = getIntent().getDataString();

                if (!TextUtils.isEmpty(deeplinkUri)) {

                    // If MainActivity exists: send broadcast with the deep link uri
                    if (MH25_Main_Activity.isExists) {

                        Intent sendIntent = new Intent("ACTION_OPEN_DEEP_LINK");
                        // setPackage restricts delivery to receivers in this app.
                        sendIntent.setPackage(getPackageName());
                        sendIntent.putExtra(DEEP_LINK_URI, deeplinkUri);
                        sendBroadcast(sendIntent);

                    } else {
                        // If main activity does not exist: start MH01 with the deep link uri
                        Intent loadingActivity = new Intent(this, MH01_Loading_Activity.class);
                        loadingActivity.putExtra(DEEP_LINK_URI, deeplinkUri);
                        startActivity(loadingActivity);
                    }
                }
            } else {

                if (!MH25_Main_Activity.isExists) {
                    startActivity(new Intent(this, MH01_Loading_Activity.class));
                }

            }
        }
        // Reached on every path, including a null intent, so this activity never stays on the back
        // stack.
        finish();
    }
}
