/*
 * onCreate binds the web view and progress bar and loads the viewer page with the link wrapped as
 * a query parameter; the client's page-finished callback then hides the progress bar.
 */
package fensatec.myxteam.pdf;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Shows the PDF at the "URL" extra through the embedded Google Docs viewer.
 */
public class ViewPdfFile extends AppCompatActivity {
    @BindView(R.id.webView)
    WebView wv;
    @BindView(R.id.loading_progress)
    SmoothProgressBar loading_process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pdf_file);
        // Binding has to follow setContentView, because the annotated fields are looked up in that
        // layout.
        ButterKnife.bind(this);

        // JavaScript is switched on for the viewer page loaded below.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page load, including later navigations inside the
                // viewer, and each time just hides the bar.
                loading_process.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra("URL");
        // Uri.encode escapes the target link, so its own ? and & stay inside the url parameter
        // instead of splitting the viewer's query.
        wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
    }
}
