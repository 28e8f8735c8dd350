/*
 * Inflates or wraps the fragment_dashboard layout and keeps typed references to its nineteen
 * required views, with a SwipeRefreshLayout as root. The views form four metric cards, each with a
 * card, label and value, plus two buttons, a priorities title and container, and summary and
 * welcome texts. Both inflate overloads end in bind, which is the only caller of the private
 * constructor. bind looks up each child in a fixed order and stops at the first one absent,
 * throwing with its resource name. The root is cast once and serves as both rootView and
 * swipeRefresh, so those two fields always refer to one object.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pro.alianza.mobile.R;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * The metric fields come in card, label, value triples; each triple is looked up together in
   * bind, in the order Four, One, Three, Two.
   */
  @NonNull
  public final MaterialCardView metricFourCard;

  @NonNull
  public final TextView metricFourLabel;

  @NonNull
  public final TextView metricFourValue;

  @NonNull
  public final MaterialCardView metricOneCard;

  @NonNull
  public final TextView metricOneLabel;

  @NonNull
  public final TextView metricOneValue;

  @NonNull
  public final MaterialCardView metricThreeCard;

  @NonNull
  public final TextView metricThreeLabel;

  @NonNull
  public final TextView metricThreeValue;

  @NonNull
  public final MaterialCardView metricTwoCard;

  @NonNull
  public final TextView metricTwoLabel;

  @NonNull
  public final TextView metricTwoValue;

  @NonNull
  public final MaterialButton openHostingerButton;

  @NonNull
  public final MaterialButton openPortalButton;

  /**
   * Typed as LinearLayout, so callers can add child views to it directly without a cast.
   */
  @NonNull
  public final LinearLayout prioritiesContainer;

  @NonNull
  public final TextView prioritiesTitle;

  @NonNull
  public final TextView summaryText;

  /**
   * Public alias of the root, set from the same cast as rootView.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView welcomeText;

  /**
   * Only bind calls this, with all nineteen children already checked for null and the root already
   * cast.
   */
  private FragmentDashboardBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialCardView metricFourCard, @NonNull TextView metricFourLabel,
      @NonNull TextView metricFourValue, @NonNull MaterialCardView metricOneCard,
      @NonNull TextView metricOneLabel, @NonNull TextView metricOneValue,
      @NonNull MaterialCardView metricThreeCard, @NonNull TextView metricThreeLabel,
      @NonNull TextView metricThreeValue, @NonNull MaterialCardView metricTwoCard,
      @NonNull TextView metricTwoLabel, @NonNull TextView metricTwoValue,
      @NonNull MaterialButton openHostingerButton, @NonNull MaterialButton openPortalButton,
      @NonNull LinearLayout prioritiesContainer, @NonNull TextView prioritiesTitle,
      @NonNull TextView summaryText, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.metricFourCard = metricFourCard;
    this.metricFourLabel = metricFourLabel;
    this.metricFourValue = metricFourValue;
    this.metricOneCard = metricOneCard;
    this.metricOneLabel = metricOneLabel;
    this.metricOneValue = metricOneValue;
    this.metricThreeCard = metricThreeCard;
    this.metricThreeLabel = metricThreeLabel;
    this.metricThreeValue = metricThreeValue;
    this.metricTwoCard = metricTwoCard;
    this.metricTwoLabel = metricTwoLabel;
    this.metricTwoValue = metricTwoValue;
    this.openHostingerButton = openHostingerButton;
    this.openPortalButton = openPortalButton;
    this.prioritiesContainer = prioritiesContainer;
    this.prioritiesTitle = prioritiesTitle;
    this.summaryText = summaryText;
    this.swipeRefresh = swipeRefresh;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving placement of the returned root to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout params; attaching waits for the check below,
    // and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any break exits this block with id still set to the lookup that failed and falls through to
    // the throw.
    missingId: {
      id = R.id.metricFourCard;
      // Lookups run in declared field order, so the first missing view decides the message; for
      // example, if both metricOneValue and metricTwoCard are absent, the One lookups run first
      // and metricOneValue is reported.
      MaterialCardView metricFourCard = ViewBindings.findChildViewById(rootView, id);
      if (metricFourCard == null) {
        break missingId;
      }

      id = R.id.metricFourLabel;
      TextView metricFourLabel = ViewBindings.findChildViewById(rootView, id);
      if (metricFourLabel == null) {
        break missingId;
      }

      id = R.id.metricFourValue;
      TextView metricFourValue = ViewBindings.findChildViewById(rootView, id);
      if (metricFourValue == null) {
        break missingId;
      }

      id = R.id.metricOneCard;
      MaterialCardView metricOneCard = ViewBindings.findChildViewById(rootView, id);
      if (metricOneCard == null) {
        break missingId;
      }

      id = R.id.metricOneLabel;
      TextView metricOneLabel = ViewBindings.findChildViewById(rootView, id);
      if (metricOneLabel == null) {
        break missingId;
      }

      id = R.id.metricOneValue;
      TextView metricOneValue = ViewBindings.findChildViewById(rootView, id);
      if (metricOneValue == null) {
        break missingId;
      }

      id = R.id.metricThreeCard;
      MaterialCardView metricThreeCard = ViewBindings.findChildViewById(rootView, id);
      if (metricThreeCard == null) {
        break missingId;
      }

      id = R.id.metricThreeLabel;
      TextView metricThreeLabel = ViewBindings.findChildViewById(rootView, id);
      if (metricThreeLabel == null) {
        break missingId;
      }

      id = R.id.metricThreeValue;
      TextView metricThreeValue = ViewBindings.findChildViewById(rootView, id);
      if (metricThreeValue == null) {
        break missingId;
      }

      id = R.id.metricTwoCard;
      MaterialCardView metricTwoCard = ViewBindings.findChildViewById(rootView, id);
      if (metricTwoCard == null) {
        break missingId;
      }

      id = R.id.metricTwoLabel;
      TextView metricTwoLabel = ViewBindings.findChildViewById(rootView, id);
      if (metricTwoLabel == null) {
        break missingId;
      }

      id = R.id.metricTwoValue;
      TextView metricTwoValue = ViewBindings.findChildViewById(rootView, id);
      if (metricTwoValue == null) {
        break missingId;
      }

      id = R.id.openHostingerButton;
      MaterialButton openHostingerButton = ViewBindings.findChildViewById(rootView, id);
      if (openHostingerButton == null) {
        break missingId;
      }

      id = R.id.openPortalButton;
      MaterialButton openPortalButton = ViewBindings.findChildViewById(rootView, id);
      if (openPortalButton == null) {
        break missingId;
      }

      id = R.id.prioritiesContainer;
      LinearLayout prioritiesContainer = ViewBindings.findChildViewById(rootView, id);
      if (prioritiesContainer == null) {
        break missingId;
      }

      id = R.id.prioritiesTitle;
      TextView prioritiesTitle = ViewBindings.findChildViewById(rootView, id);
      if (prioritiesTitle == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // This cast runs before the welcomeText lookup, so a root that is not a SwipeRefreshLayout
      // fails with ClassCastException even when welcomeText is missing as well.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // The root is cast again for rootView; it is the same object already held in swipeRefresh.
      return new FragmentDashboardBinding((SwipeRefreshLayout) rootView, metricFourCard,
          metricFourLabel, metricFourValue, metricOneCard, metricOneLabel, metricOneValue,
          metricThreeCard, metricThreeLabel, metricThreeValue, metricTwoCard, metricTwoLabel,
          metricTwoValue, openHostingerButton, openPortalButton, prioritiesContainer,
          prioritiesTitle, summaryText, swipeRefresh, welcomeText);
    }
    // Turns the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
