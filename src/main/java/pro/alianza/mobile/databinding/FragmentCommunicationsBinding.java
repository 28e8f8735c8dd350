/*
 * Inflates or wraps the fragment_communications layout, whose root is a ScrollView, and holds
 * typed references to its six required children. Callers reach a binding only through inflate or
 * bind; inflate always ends in bind, which looks up each child by id. Unlike the swipe-based
 * screens, no child is the root itself, so every field except rootView comes from a lookup. If any
 * lookup fails, bind throws a NullPointerException naming the missing id and no binding is
 * created.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pro.alianza.mobile.R;

public final class FragmentCommunicationsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView emailsBadge;

  @NonNull
  public final MaterialCardView emailsCard;

  @NonNull
  public final TextView messagesBadge;

  @NonNull
  public final MaterialCardView messagesCard;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final TextView statusText;

  /**
   * Only bind calls this, after every argument has been checked for null.
   */
  private FragmentCommunicationsBinding(@NonNull ScrollView rootView,
      @NonNull TextView emailsBadge, @NonNull MaterialCardView emailsCard,
      @NonNull TextView messagesBadge, @NonNull MaterialCardView messagesCard,
      @NonNull MaterialButton retryButton, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.emailsBadge = emailsBadge;
    this.emailsCard = emailsCard;
    this.messagesBadge = messagesBadge;
    this.messagesCard = messagesCard;
    this.retryButton = retryButton;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommunicationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommunicationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done by the inflater itself; when attachToParent is true the root is
    // added to parent afterwards, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.fragment_communications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommunicationsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Children are checked in the order emailsBadge, emailsCard, messagesBadge, messagesCard,
    // retryButton, statusText; the first null stops the search, so only that one is reported even
    // if several are missing.
    missingId: {
      id = R.id.emailsBadge;
      TextView emailsBadge = ViewBindings.findChildViewById(rootView, id);
      if (emailsBadge == null) {
        break missingId;
      }

      id = R.id.emailsCard;
      MaterialCardView emailsCard = ViewBindings.findChildViewById(rootView, id);
      if (emailsCard == null) {
        break missingId;
      }

      id = R.id.messagesBadge;
      TextView messagesBadge = ViewBindings.findChildViewById(rootView, id);
      if (messagesBadge == null) {
        break missingId;
      }

      id = R.id.messagesCard;
      MaterialCardView messagesCard = ViewBindings.findChildViewById(rootView, id);
      if (messagesCard == null) {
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

      // The root is cast to ScrollView only here, after all six children were found, so a missing
      // child is reported before a root of the wrong type raises ClassCastException.
      return new FragmentCommunicationsBinding((ScrollView) rootView, emailsBadge, emailsCard,
          messagesBadge, messagesCard, retryButton, statusText);
    }
    // Converts the numeric id held at the moment of the break into its resource name, so the
    // message shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
