/*
 * Gathers the four text views of a mailbox card into typed fields in one pass. inflate creates the
 * card and passes it to bind. bind finds count, e-mail, error and title in that order and throws a
 * NullPointerException naming the first id that is absent. The root must be a MaterialCardView,
 * because bind casts it before building the object.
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
 * Views of one monitored mailbox row (item_mailbox).
 */
public final class ItemMailboxBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as the card type.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so each instance comes from bind after all four lookups have succeeded.
   */
  private ItemMailboxBinding(@NonNull MaterialCardView rootView, @NonNull TextView countText,
      @NonNull TextView emailText, @NonNull TextView errorText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.countText = countText;
    this.emailText = emailText;
    this.errorText = errorText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMailboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the card keeps no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMailboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params.
    View root = inflater.inflate(R.layout.item_mailbox, parent, false);
    // A null parent combined with attachToParent true makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMailboxBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The first lookup that returns null leaves this block, and the resource name for id is then
    // reported.
    missingId: {
      id = R.id.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the card layout's root is some other view type.
      return new ItemMailboxBinding((MaterialCardView) rootView, countText, emailText, errorText,
          titleText);
    }
    // The name is in full package:id/entry form, e.g. pro.alianza.mobile:id/errorText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
