/*
 * Inflates or wraps the fragment_mailboxes layout and exposes its required views as typed final
 * fields, with a SwipeRefreshLayout as root. The inflate overloads delegate to bind, the only
 * caller of the private constructor. bind looks up the five children in a fixed order and either
 * returns a binding or throws naming the first absent id. The root is also exposed as
 * swipeRefresh, so getRoot and that field return the same object.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pro.alianza.mobile.R;

public final class FragmentMailboxesBinding implements ViewBinding {
  /**
   * Same object as swipeRefresh, returned by getRoot.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final RecyclerView mailRecycler;

  @NonNull
  public final MaterialButton markAllReadButton;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Receives only non-null views, because bind exits before this call if any lookup fails.
   */
  private FragmentMailboxesBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton backButton, @NonNull RecyclerView mailRecycler,
      @NonNull MaterialButton markAllReadButton, @NonNull MaterialButton retryButton,
      @NonNull TextView statusText, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.mailRecycler = mailRecycler;
    this.markAllReadButton = markAllReadButton;
    this.retryButton = retryButton;
    this.statusText = statusText;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMailboxesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMailboxesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added to parent below when
    // attachToParent is true, so that case needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mailboxes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMailboxesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookup order is backButton, mailRecycler, markAllReadButton, retryButton, statusText; if the
    // first two are found but markAllReadButton is not, id holds R.id.markAllReadButton when the
    // block exits and the message names it.
    missingId: {
      id = R.id.backButton;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.mailRecycler;
      RecyclerView mailRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mailRecycler == null) {
        break missingId;
      }

      id = R.id.markAllReadButton;
      MaterialButton markAllReadButton = ViewBindings.findChildViewById(rootView, id);
      if (markAllReadButton == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is the swipe layout, so it is cast, not looked up; reached only after all five
      // children are found, so a missing child is reported before a wrong root type throws
      // ClassCastException.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentMailboxesBinding((SwipeRefreshLayout) rootView, backButton, mailRecycler,
          markAllReadButton, retryButton, statusText, swipeRefresh);
    }
    // Resolves the id left by the failed lookup into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
