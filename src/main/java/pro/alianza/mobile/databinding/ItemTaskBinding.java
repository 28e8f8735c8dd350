/*
 * Binds the views of one action-queue row card to typed fields. `inflate` inflates `item_task`
 * without attaching it and adds the root to the parent itself when asked. It then passes the root
 * to `bind`, which looks up each required child by id, in a fixed order, and builds the binding.
 * The first child that is not found ends the lookups, and its id is reported by resource name in a
 * `NullPointerException`. `getRoot` returns the card that `bind` cast the root to.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pro.alianza.mobile.R;

/**
 * Views of one action queue row (item_task).
 */
public final class ItemTaskBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton doneButton;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final TextView notesText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from `bind`, after every child lookup has succeeded.
   */
  private ItemTaskBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton doneButton,
      @NonNull TextView metaText, @NonNull TextView notesText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.doneButton = doneButton;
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
  public static ItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params.
    View root = inflater.inflate(R.layout.item_task, parent, false);
    // The view is added only after inflation, so the parent still supplies layout params when
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A labeled block. A failed lookup breaks out with `id` still holding that view's id, and
    // success returns from inside, so the code after the block runs only on a miss.
    missingId: {
      id = R.id.doneButton;
      ImageButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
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

      // This cast expects the layout's root to be a `MaterialCardView`; any other root type throws
      // `ClassCastException` here.
      return new ItemTaskBinding((MaterialCardView) rootView, doneButton, metaText, notesText,
          titleText);
    }
    // `getResourceName` turns the numeric id into its `package:type/name` form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
