/*
 * Gathers the four text views of a bid request card into typed fields, so the row can be filled
 * without repeated id lookups. inflate builds the row layout and passes its root to bind. bind
 * checks the children in a fixed order and throws a NullPointerException naming the first id it
 * does not find. The root itself must be a MaterialCardView, because bind casts it.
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
 * Views of one bid request row (item_bid_request).
 */
public final class ItemBidRequestBinding implements ViewBinding {
  /**
   * Private and returned through getRoot, typed as the card.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final TextView notesText;

  @NonNull
  public final TextView titleText;

  private ItemBidRequestBinding(@NonNull MaterialCardView rootView, @NonNull TextView locationText,
      @NonNull TextView metaText, @NonNull TextView notesText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.locationText = locationText;
    this.metaText = metaText;
    this.notesText = notesText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBidRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the card's layout_ attributes are ignored and the row comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBidRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params.
    View root = inflater.inflate(R.layout.item_bid_request, parent, false);
    // If attach is requested with a null parent, addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBidRequestBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each null lookup jumps to the throw after this block, so no half-built binding is ever
    // returned.
    missingId: {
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

      id = R.id.notesText;
      TextView notesText = ViewBindings.findChildViewById(rootView, id);
      if (notesText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the row's root is not a MaterialCardView.
      return new ItemBidRequestBinding((MaterialCardView) rootView, locationText, metaText,
          notesText, titleText);
    }
    // The message carries the full resource name, e.g. pro.alianza.mobile:id/titleText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
