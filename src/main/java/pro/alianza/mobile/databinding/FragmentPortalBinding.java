/*
 * Inflates or wraps the fragment_portal layout, whose root is a LinearLayout, and holds typed
 * references to a WebView, a ProgressBar and a status TextView. Both inflate overloads end in
 * bind, which looks up the three children and calls the private constructor only when all are
 * present. If any is absent, bind throws a NullPointerException naming the missing id.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.alianza.mobile.R;

public final class FragmentPortalBinding implements ViewBinding {
  /**
   * The LinearLayout root; getRoot returns it with that concrete type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView portalWebView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  private FragmentPortalBinding(@NonNull LinearLayout rootView, @NonNull WebView portalWebView,
      @NonNull ProgressBar progressBar, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.portalWebView = portalWebView;
    this.progressBar = progressBar;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPortalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; when attachToParent is true the root
    // is added below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_portal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPortalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Checks portalWebView, then progressBar, then statusText; the first null ends the block with
    // id naming that view.
    missingId: {
      id = R.id.portalWebView;
      WebView portalWebView = ViewBindings.findChildViewById(rootView, id);
      if (portalWebView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children are found, so a missing
      // child is reported before a wrong root type raises ClassCastException.
      return new FragmentPortalBinding((LinearLayout) rootView, portalWebView, progressBar,
          statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
