/*
 * Inflates or wraps the fragment_assigned_jobs layout and keeps typed references to its views, so
 * callers use fields instead of repeated id lookups. Both inflate overloads end in bind, and the
 * constructor is private, so bind is the only way to get an instance. bind fetches each required
 * child in a fixed order and either builds the binding or throws naming the first id it could not
 * find. The root is a SwipeRefreshLayout, and the same object is exposed as swipeRefresh.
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

public final class FragmentAssignedJobsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView jobsRecycler;

  @NonNull
  public final MaterialButton openPortalButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentAssignedJobsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyText, @NonNull RecyclerView jobsRecycler,
      @NonNull MaterialButton openPortalButton, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.jobsRecycler = jobsRecycler;
    this.openPortalButton = openPortalButton;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAssignedJobsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes have no parent to be resolved against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAssignedJobsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false defers
    // attaching so it happens below only on request; attachToParent true therefore requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_assigned_jobs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAssignedJobsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any break jumps past the return to the throw below, with id still holding the lookup that
    // failed.
    missingId: {
      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.jobsRecycler;
      RecyclerView jobsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (jobsRecycler == null) {
        break missingId;
      }

      id = R.id.openPortalButton;
      MaterialButton openPortalButton = ViewBindings.findChildViewById(rootView, id);
      if (openPortalButton == null) {
        break missingId;
      }

      // The root itself serves as swipeRefresh, so it is cast, not looked up; this runs after all
      // three lookups, so a missing child is reported before a wrong root type fails with
      // ClassCastException.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentAssignedJobsBinding((SwipeRefreshLayout) rootView, emptyText, jobsRecycler,
          openPortalButton, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
