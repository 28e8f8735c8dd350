/*
 * Gathers the views of the team messages layout into typed fields in one pass. inflate creates the
 * layout and hands its root to bind. bind finds each required child by id and throws a
 * NullPointerException naming the first id it cannot find. swipeRefresh is not looked up; bind
 * takes it from the root with a cast. Once built, the object exposes these views and holds no
 * other state.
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

/**
 * Holds the views of fragment_team_messages; rootView and swipeRefresh are the same
 * SwipeRefreshLayout.
 */
public final class FragmentTeamMessagesBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the narrower SwipeRefreshLayout type.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final MaterialButton markAllReadButton;

  @NonNull
  public final RecyclerView messagesRecycler;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so the only way to get an instance is through bind, after every lookup has succeeded.
   */
  private FragmentTeamMessagesBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton backButton, @NonNull MaterialButton markAllReadButton,
      @NonNull RecyclerView messagesRecycler, @NonNull MaterialButton retryButton,
      @NonNull TextView statusText, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.markAllReadButton = markAllReadButton;
    this.messagesRecycler = messagesRecycler;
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
  public static FragmentTeamMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes have no parent to build layout params from,
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_team_messages, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamMessagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this labelled block to the single throw below, with id
    // holding the lookup that failed.
    missingId: {
      id = R.id.backButton;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.markAllReadButton;
      MaterialButton markAllReadButton = ViewBindings.findChildViewById(rootView, id);
      if (markAllReadButton == null) {
        break missingId;
      }

      id = R.id.messagesRecycler;
      RecyclerView messagesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecycler == null) {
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

      // The root is the SwipeRefreshLayout, so no lookup is needed.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // The cast requires the layout's root to be a SwipeRefreshLayout; any other root throws
      // ClassCastException here.
      return new FragmentTeamMessagesBinding((SwipeRefreshLayout) rootView, backButton,
          markAllReadButton, messagesRecycler, retryButton, statusText, swipeRefresh);
    }
    // getResourceName returns the full name in package:type/entry form, such as
    // pro.alianza.mobile:id/statusText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
