/*
 * Looks up the activity's WebView and progress bar by id in a root view and stores them in the
 * activity's fields; unbind clears both fields again.
 */
package fensatec.myxteam.pdf;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ViewPdfFile_ViewBinding implements Unbinder {
  private ViewPdfFile target;

  /**
   * Searches the window's whole decor view, so the activity's layout must be set before this runs.
   */
  public ViewPdfFile_ViewBinding(ViewPdfFile target) {
    this(target, target.getWindow().getDecorView());
  }

  public ViewPdfFile_ViewBinding(ViewPdfFile target, View source) {
    this.target = target;

    target.wv = Utils.findRequiredViewAsType(source, R.id.webView, "field 'wv'", WebView.class);
    target.loading_process = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_process'", SmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    ViewPdfFile target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv = null;
    target.loading_process = null;
  }
}
