/*
 * Ties the main screen layout to typed fields. inflate expands activity_main and passes its root
 * to bind, which finds six child views by id, in order, and builds the binding through the private
 * constructor. The first id that finds no view stops the search and raises a NullPointerException
 * naming it, so any binding returned holds all six views. The root must be a LinearLayout, since
 * bind casts to it.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import pro.alianza.mobile.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bottom navigation bar.
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Main fragment host container.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Top toolbar.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Toolbar logo.
   */
  @NonNull
  public final ImageView toolbarLogo;

  /**
   * Toolbar subtitle text.
   */
  @NonNull
  public final TextView toolbarSubtitleText;

  /**
   * Toolbar title text.
   */
  @NonNull
  public final TextView toolbarTitleText;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout fragmentContainer,
      @NonNull MaterialToolbar toolbar, @NonNull ImageView toolbarLogo,
      @NonNull TextView toolbarSubtitleText, @NonNull TextView toolbarTitleText) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarSubtitleText = toolbarSubtitleText;
    this.toolbarTitleText = toolbarTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is kept away from the inflater and honoured by the addView below, so a true
    // flag with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // After any break, id still holds the id just tried, which is the first missing view; lookups
    // of later views never run.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLogo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbarSubtitleText;
      TextView toolbarSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitleText == null) {
        break missingId;
      }

      id = R.id.toolbarTitleText;
      TextView toolbarTitleText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleText == null) {
        break missingId;
      }

      // Reached only when all six views were found; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityMainBinding((LinearLayout) rootView, bottomNavigation, fragmentContainer,
          toolbar, toolbarLogo, toolbarSubtitleText, toolbarTitleText);
    }
    // Example: with no toolbarLogo in the layout, the message ends in the resource name of
    // R.id.toolbarLogo, such as pro.alianza.mobile:id/toolbarLogo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
