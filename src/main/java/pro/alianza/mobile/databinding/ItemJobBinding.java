/*
 * Gathers the five text views of a job card into typed fields. inflate creates the row and hands
 * it to bind. bind looks up contact, location, meta, status and title in that order and throws a
 * NullPointerException naming the first one missing. The binding keeps only these views and the
 * card root, which bind casts to MaterialCardView.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pro.alianza.mobile.R;

/**
 * Views of one assigned job row (item_job).
 */
public final class ItemJobBinding implements ViewBinding {
  /**
   * Private, and exposed through getRoot as a MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView contactText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  /**
   * Private so every binding comes from bind with all five views present.
   */
  private ItemJobBinding(@NonNull MaterialCardView rootView, @NonNull TextView contactText,
      @NonNull TextView locationText, @NonNull TextView metaText, @NonNull TextView statusText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contactText = contactText;
    this.locationText = locationText;
    this.metaText = metaText;
    this.statusText = statusText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemJobBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card is inflated without layout params from a container and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params.
    View root = inflater.inflate(R.layout.item_job, parent, false);
    // Attaching with a null parent throws in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemJobBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Breaking out of this block skips the return and reaches the throw, with id set to the view
    // that was not found.
    missingId: {
      id = R.id.contactText;
      TextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView fails this cast with ClassCastException.
      return new ItemJobBinding((MaterialCardView) rootView, contactText, locationText, metaText,
          statusText, titleText);
    }
    // For example, a layout without the status view fails with "Missing required view with ID:
    // pro.alianza.mobile:id/statusText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
