/*
 * Ties the mailbox message dialog layout to six text views. inflate expands dialog_mailbox_message
 * and hands its root, which must be a ScrollView, to bind, which finds each view by id and builds
 * the binding. A missing view raises a NullPointerException naming its id, so a returned binding
 * never holds a null field.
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

import pro.alianza.mobile.R;

public final class DialogMailboxMessageBinding implements ViewBinding {
  /**
   * Scrolling root returned by getRoot. bind casts the given view to ScrollView, so another root
   * type throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView attachmentsText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView fromText;

  @NonNull
  public final TextView subjectText;

  @NonNull
  public final TextView toText;

  private DialogMailboxMessageBinding(@NonNull ScrollView rootView,
      @NonNull TextView attachmentsText, @NonNull TextView bodyText, @NonNull TextView dateText,
      @NonNull TextView fromText, @NonNull TextView subjectText, @NonNull TextView toText) {
    this.rootView = rootView;
    this.attachmentsText = attachmentsText;
    this.bodyText = bodyText;
    this.dateText = dateText;
    this.fromText = fromText;
    this.subjectText = subjectText;
    this.toText = toText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMailboxMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMailboxMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params. Attaching is done by the
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_mailbox_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMailboxMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every lookup, so when a null result breaks out, the throw below
    // reports exactly the view that was missing. Lookups run in the order attachmentsText,
    // bodyText, dateText, fromText, subjectText, toText.
    missingId: {
      id = R.id.attachmentsText;
      TextView attachmentsText = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsText == null) {
        break missingId;
      }

      id = R.id.bodyText;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.fromText;
      TextView fromText = ViewBindings.findChildViewById(rootView, id);
      if (fromText == null) {
        break missingId;
      }

      id = R.id.subjectText;
      TextView subjectText = ViewBindings.findChildViewById(rootView, id);
      if (subjectText == null) {
        break missingId;
      }

      id = R.id.toText;
      TextView toText = ViewBindings.findChildViewById(rootView, id);
      if (toText == null) {
        break missingId;
      }

      return new DialogMailboxMessageBinding((ScrollView) rootView, attachmentsText, bodyText,
          dateText, fromText, subjectText, toText);
    }
    // Example: if dateText is absent, the first two lookups succeed, the third breaks out, and the
    // message names the resource pro.alianza.mobile:id/dateText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
