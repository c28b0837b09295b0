package fensatec.myxteam.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that inflates on Android 5.0-5.1, where the activity context's configuration makes the
 * WebView resources fail to load.
 */
public class MyWebViewLollipop extends WebView {
    public MyWebViewLollipop(Context context, AttributeSet attrs) {
        // Below API 23 the WebView gets a context with an empty Configuration instead of the given
        // one.
        super(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? context.createConfigurationContext(new Configuration()) : context, attrs);
    }
}
