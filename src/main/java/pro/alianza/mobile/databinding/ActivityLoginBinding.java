/*
 * Ties the login screen layout to typed fields. inflate expands the activity_login layout and
 * hands its root to bind, which looks up ten child views by id and passes them, with the root, to
 * the private constructor. A lookup that finds nothing ends the search at once and raises a
 * NullPointerException naming that id, so a returned binding holds every view. The fields are
 * final and set once, so a binding stays tied to the view tree it was built from.
 */
package pro.alianza.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import pro.alianza.mobile.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Backend base URL input.
   */
  @NonNull
  public final TextInputEditText baseUrlInput;

  /**
   * Button to unlock with biometrics.
   */
  @NonNull
  public final MaterialButton biometricUnlockButton;

  /**
   * Device label input.
   */
  @NonNull
  public final TextInputEditText deviceNameInput;

  /**
   * Email input.
   */
  @NonNull
  public final TextInputEditText emailInput;

  /**
   * Login action.
   */
  @NonNull
  public final MaterialButton loginButton;

  /**
   * Login form card.
   */
  @NonNull
  public final MaterialCardView loginCard;

  /**
   * Login progress.
   */
  @NonNull
  public final ProgressBar loginProgress;

  /**
   * Password input.
   */
  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * Action for requesting access.
   */
  @NonNull
  public final MaterialButton requestAccessButton;

  /**
   * Text view for status output; like the other fields, it is never null once bind returns.
   */
  @NonNull
  public final TextView statusText;

  /**
   * Root of the inflated tree, kept private and exposed through getRoot. bind casts the given view
   * to ConstraintLayout, so a root of another type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText baseUrlInput, @NonNull MaterialButton biometricUnlockButton,
      @NonNull TextInputEditText deviceNameInput, @NonNull TextInputEditText emailInput,
      @NonNull MaterialButton loginButton, @NonNull MaterialCardView loginCard,
      @NonNull ProgressBar loginProgress, @NonNull TextInputEditText passwordInput,
      @NonNull MaterialButton requestAccessButton, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.baseUrlInput = baseUrlInput;
    this.biometricUnlockButton = biometricUnlockButton;
    this.deviceNameInput = deviceNameInput;
    this.emailInput = emailInput;
    this.loginButton = loginButton;
    this.loginCard = loginCard;
    this.loginProgress = loginProgress;
    this.passwordInput = passwordInput;
    this.requestAccessButton = requestAccessButton;
    this.statusText = statusText;
  }

  /**
   * Returns the same root that bind received, which is the view a caller shows or adds to a
   * container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach. When attachToParent is true, the root is added by
   * hand after inflation, and parent must then be non-null or addView throws NullPointerException.
   * Passing parent still lets the inflater build layout params for that parent type.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id of the last lookup tried, so after a break it names the first view
    // that was missing. Lookups run in the fixed order below, and views already found are dropped.
    missingId: {
      id = R.id.baseUrlInput;
      TextInputEditText baseUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (baseUrlInput == null) {
        break missingId;
      }

      id = R.id.biometricUnlockButton;
      MaterialButton biometricUnlockButton = ViewBindings.findChildViewById(rootView, id);
      if (biometricUnlockButton == null) {
        break missingId;
      }

      id = R.id.deviceNameInput;
      TextInputEditText deviceNameInput = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameInput == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginCard;
      MaterialCardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.loginProgress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.requestAccessButton;
      MaterialButton requestAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (requestAccessButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view.
      return new ActivityLoginBinding((ConstraintLayout) rootView, baseUrlInput,
          biometricUnlockButton, deviceNameInput, emailInput, loginButton, loginCard, loginProgress,
          passwordInput, requestAccessButton, statusText);
    }
    // Example: if loginButton is absent, id equals R.id.loginButton and the message reads "Missing
    // required view with ID: pro.alianza.mobile:id/loginButton", since getResourceName gives the
    // package, type and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
