/*
 * ButterKnife binding for WebViewByCode. The constructor finds the web view, progress bar and
 * swipe layout under a root view and assigns them to the activity's fields; unbind clears those
 * fields and can run only once.
 */
package fensatec.myxteam.payment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

public class WebViewByCode_ViewBinding implements Unbinder {
  private WebViewByCode target;

  public WebViewByCode_ViewBinding(WebViewByCode target) {
    // With no view given, the window's decor view is the search root, so the ids must be somewhere
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public WebViewByCode_ViewBinding(WebViewByCode target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in its message.
    target.wv = Utils.findRequiredViewAsType(source, R.id.webview, "field 'wv'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar'", ProgressBar.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    WebViewByCode target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv = null;
    target.progressBar = null;
    target.swipeLayout = null;
  }
}
