/*
 * An activity that loads a payment page in a full-screen WebView for a user id taken from the
 * launching intent, then watches each navigation to end the flow. onCreate binds the views, wires
 * the back arrow to finish, reads USER_ID (0 if absent) and calls initWebView; pull-to-refresh
 * calls initWebView again. initWebView sets up the WebView, lets a chrome client drive the
 * progress bar and intercepts every URL. A close URL restarts the app after 1.5 s, a success URL
 * shows a toast and restarts at once, and any other URL loads in the same view. restartApp
 * broadcasts two finish actions, writes 0 to LAST_LOGIN in TinyDB, starts MH01_Loading_Activity
 * and finishes this activity.
 */
package fensatec.myxteam.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.user.UserWorkspaceModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

public class WebViewByCode extends AppCompatActivity {
    /**
     * The URL ends in "id=", so the user id is appended as a decimal number; with userId 42 the
     * request goes to "...RenewPlan?id=42".
     */
    public static final String URL_PAYMENT="https://app.teamhub.example/m/RenewPlan?id=";
    /**
     * The URLs are matched with contains, so a URL that carries extra path or query text after
     * these strings still counts as a match.
     */
    public static final String URL_CLOSE = "https://app.teamhub.example/m/Close";
    public static final String URL_SUCCESS_NGAN_LUONG = "https://app.teamhub.example/Account/NLReturn";
    public static final String URL_SUCCESS_PAYPAL = "https://app.teamhub.example/Account/PPReturn";
    private Context context = this;
    /**
     * It stays 0 when the intent has no extras or no USER_ID key, and 0 is then sent in the
     * payment URL.
     */
    private long userId = 0;
    /**
     * db is assigned in onCreate before initWebView runs, and restartApp depends on it being
     * non-null.
     */
    TinyDB db;
    @BindView(R.id.webview)
    WebView wv;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Main View
        setContentView(R.layout.activity_payment);
        // The bind must follow setContentView; before it runs, wv, progressBar and swipeLayout are
        // null.
        ButterKnife.bind(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_black_36dp);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.white));
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(Color.BLACK);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        db = new TinyDB(this);


        // Implement Swipe Layout
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A refresh reruns the whole setup: settings and clients are applied again and the payment
        // URL is reloaded from the start, not the current page.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    initWebView();
                    // The Handler is created on the main thread, so the spinner is cleared there
                    // after 2000 ms whether or not the page has finished loading.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The extras must be read before initWebView, because the payment URL is built from
        // userId.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            userId = bundle.getLong(UserWorkspaceModel.USER_ID,0);
        }

        // Set config for Web View and load the payment page
        initWebView();
    }

    private void initWebView(){
        // CookieManager is a process-wide singleton, so this setting also applies to other
        // WebViews in the app.
        CookieManager.getInstance().setAcceptCookie(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // MyWebViewClient is a WebChromeClient, and it is used here only to report load progress.
        wv.setWebChromeClient(new MyWebViewClient());
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setAppCacheEnabled(true);
        // Pop-ups, which some payment flows use, open in this same WebView.
        wv.getSettings().setSupportMultipleWindows(false);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted navigation resets the bar to 0 and shows it; onPageFinished
                // hides it again.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // The close check comes first, so a URL that contains both the close string and a
                // success string takes the close path, with no toast.
                if (url.contains(URL_CLOSE)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            restartApp();
                        }
                    }, 1500);
                } else if (url.contains(URL_SUCCESS_PAYPAL) || url.contains(URL_SUCCESS_NGAN_LUONG)){
                    // On success the toast is shown and the restart happens at once, without the
                    // 1.5 s delay that the close path uses.
                    MyUtils.showToast((Context) context, R.string.payment_success);
                    restartApp();
                } else {
                    // Because the method returns true, the WebView does not load the URL itself,
                    // so this loadUrl call is what moves the page forward.
                    view.loadUrl(url);
                }

                return true;
            }
        });

        String url = URL_PAYMENT + userId;
        wv.loadUrl(url);
    }

    /**
     * The order is: broadcasts go out first so that any registered receivers can react, then the
     * stored value is written, then the loading activity starts and this one finishes.
     */
    private void restartApp() {
        //finish all activity and restart app
        Intent intent2 = new Intent("Finish_MH25Main");
        sendBroadcast(intent2);

        Intent intent3 = new Intent("FinishMH15UserDetail");
        sendBroadcast(intent3);

        // LAST_LOGIN is set to 0 before MH01_Loading_Activity is started.
        db.putLong("LAST_LOGIN",0);
        Intent i = new Intent(context, MH01_Loading_Activity.class);
        startActivity(i);
        finish();
    }

    private class MyWebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setVisibility(View.VISIBLE);
            // newProgress runs from 0 to 100, which matches the default ProgressBar maximum of
            // 100.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view,newProgress);
        }
    }
}
