/*
 * Gathers the three text views of one message card into typed fields. inflate creates the card and
 * passes its root to bind. bind finds from, meta and subject in that order and throws a
 * NullPointerException naming the first missing id. The root is cast to MaterialCardView.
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
 * Views of one message row (item_mailbox_message), shared by mailbox and team messages.
 */
public final class ItemMailboxMessageBinding implements ViewBinding {
  /**
   * Private, and exposed by getRoot as the card.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView fromText;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final TextView subjectText;

  private ItemMailboxMessageBinding(@NonNull MaterialCardView rootView, @NonNull TextView fromText,
      @NonNull TextView metaText, @NonNull TextView subjectText) {
    this.rootView = rootView;
    this.fromText = fromText;
    this.metaText = metaText;
    this.subjectText = subjectText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMailboxMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout params and an unattached card.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMailboxMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params.
    View root = inflater.inflate(R.layout.item_mailbox_message, parent, false);
    // attachToParent true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMailboxMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A missing view breaks out of this block to the shared throw, with id naming that view.
    missingId: {
      id = R.id.fromText;
      TextView fromText = ViewBindings.findChildViewById(rootView, id);
      if (fromText == null) {
        break missingId;
      }

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.subjectText;
      TextView subjectText = ViewBindings.findChildViewById(rootView, id);
      if (subjectText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the card layout's root is not a MaterialCardView.
      return new ItemMailboxMessageBinding((MaterialCardView) rootView, fromText, metaText,
          subjectText);
    }
    // For example, a missing subject view gives "Missing required view with ID:
    // pro.alianza.mobile:id/subjectText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
