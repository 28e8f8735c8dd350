/*
 * Inflates or wraps the fragment_tasks layout and keeps typed references to its views, with a
 * SwipeRefreshLayout as root. Both inflate overloads delegate to bind, which is the only caller of
 * the private constructor. bind looks up emptyText, introText and tasksRecycler, takes the root
 * itself as swipeRefresh, and throws naming the first id it could not find.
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

import pro.alianza.mobile.R;

public final class FragmentTasksBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView introText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView tasksRecycler;

  private FragmentTasksBinding(@NonNull SwipeRefreshLayout rootView, @NonNull TextView emptyText,
      @NonNull TextView introText, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull RecyclerView tasksRecycler) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.introText = introText;
    this.swipeRefresh = swipeRefresh;
    this.tasksRecycler = tasksRecycler;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTasksBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller adds the returned root where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens below only on request, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTasksBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any break skips the return and reaches the throw with id set to the failed lookup.
    missingId: {
      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.introText;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      // This cast runs before the tasksRecycler lookup, so a root of another type throws
      // ClassCastException even if tasksRecycler is also missing.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tasksRecycler;
      RecyclerView tasksRecycler = ViewBindings.findChildViewById(rootView, id);
      if (tasksRecycler == null) {
        break missingId;
      }

      return new FragmentTasksBinding((SwipeRefreshLayout) rootView, emptyText, introText,
          swipeRefresh, tasksRecycler);
    }
    // Converts the failing id into its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
