/*
 * Inflates or wraps the fragment_bid_requests layout and exposes its required views as typed final
 * fields. The inflate overloads both delegate to bind, which is the only caller of the private
 * constructor. bind checks the children in declaration order, stops at the first one absent, and
 * reports that one by resource name. The root SwipeRefreshLayout is returned by getRoot and also
 * published as swipeRefresh, so both refer to one object.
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

public final class FragmentBidRequestsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView bidRecycler;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final MaterialButton openPortalButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentBidRequestsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView bidRecycler, @NonNull TextView emptyText,
      @NonNull MaterialButton openPortalButton, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.bidRecycler = bidRecycler;
    this.emptyText = emptyText;
    this.openPortalButton = openPortalButton;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBidRequestsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and no attaching, so the returned root is detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBidRequestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; it is added to parent below when
    // attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_bid_requests, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBidRequestsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // For example, if bidRecycler is found but emptyText is not, the block exits with id set to
    // R.id.emptyText and the message names that resource rather than a later one.
    missingId: {
      id = R.id.bidRecycler;
      RecyclerView bidRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bidRecycler == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.openPortalButton;
      MaterialButton openPortalButton = ViewBindings.findChildViewById(rootView, id);
      if (openPortalButton == null) {
        break missingId;
      }

      // Taken by cast because the root is the swipe layout; a root of another type throws
      // ClassCastException here, only after the three lookups pass.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentBidRequestsBinding((SwipeRefreshLayout) rootView, bidRecycler, emptyText,
          openPortalButton, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
