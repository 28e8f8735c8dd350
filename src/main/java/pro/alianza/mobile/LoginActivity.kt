/*
 * Runs the sign-in screen and picks one of two paths at launch. When SessionStore already holds a
 * session, the fields are filled from it and locked, and a device-lock prompt guards entry to
 * MainActivity. Otherwise the user types a portal URL, email, password and device name. A password
 * login runs on a background thread, saves the returned session and registers for push, then hands
 * over to MainActivity on the UI thread.
 */
package pro.alianza.mobile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.ActivityLoginBinding

class LoginActivity : AppCompatActivity() {
  private lateinit var binding: ActivityLoginBinding
  private lateinit var store: SessionStore

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    store = SessionStore(this)
    binding = ActivityLoginBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // If a session is saved but no strong biometric or device credential is usable, the app opens
    // straight away with no prompt. The return skips wiring up the password form.
    if (store.isLoggedIn()) {
      if (biometricAvailable()) {
        configureSavedSessionUnlock()
      } else {
        openMain()
      }
      return
    }
    // Shows any message passed in the launching intent under "status_message". If there is none,
    // the status stays empty.
    binding.statusText.text = intent?.getStringExtra("status_message").orEmpty()
    binding.loginButton.setOnClickListener { attemptLogin() }
    binding.requestAccessButton.setOnClickListener { openRequestAccess() }
  }

  private fun configureSavedSessionUnlock() {
    binding.baseUrlInput.setText(store.getBaseUrl())
    binding.emailInput.setText(store.getUserEmail())
    binding.deviceNameInput.setText(store.getUserName().ifBlank { getString(R.string.default_device_name) })
    binding.passwordInput.setText("")
    // The fields are disabled, so they only display the saved session and cannot be edited before
    // unlocking.
    listOf(binding.baseUrlInput, binding.deviceNameInput, binding.emailInput, binding.passwordInput).forEach { it.isEnabled = false }
    // Falls back to the stored user name when no email is saved.
    binding.statusText.text = "Unlock saved session for ${store.getUserEmail().ifBlank { store.getUserName() }}."
    binding.loginProgress.visibility = View.GONE
    binding.biometricUnlockButton.visibility = View.VISIBLE
    binding.biometricUnlockButton.setOnClickListener { authenticateSavedSession() }
    binding.loginButton.text = "Use Password Instead"
    // The stored session is cleared first, so a later launch will not offer biometric unlock
    // again.
    binding.loginButton.setOnClickListener {
      store.clear()
      resetPasswordLogin()
    }
    binding.requestAccessButton.visibility = View.GONE
    // The prompt opens as soon as saved-session mode is set up. The unlock button lets the user
    // retry after cancelling or after an error.
    authenticateSavedSession()
  }

  /**
   * Rebuilds the form that onCreate shows for a fresh login. This includes the defaults, labels
   * and listeners, because configureSavedSessionUnlock replaced the login button's text and
   * handler.
   */
  private fun resetPasswordLogin() {
    listOf(binding.baseUrlInput, binding.deviceNameInput, binding.emailInput, binding.passwordInput).forEach { it.isEnabled = true }
    binding.baseUrlInput.setText(getString(R.string.default_base_url))
    binding.deviceNameInput.setText(getString(R.string.default_device_name))
    binding.passwordInput.setText("")
    binding.statusText.text = ""
    binding.biometricUnlockButton.visibility = View.GONE
    binding.requestAccessButton.visibility = View.VISIBLE
    binding.loginButton.text = getString(R.string.login)
    binding.loginButton.isEnabled = true
    binding.loginButton.setOnClickListener { attemptLogin() }
    binding.requestAccessButton.setOnClickListener { openRequestAccess() }
  }

  private fun biometricAvailable(): Boolean {
    val manager = BiometricManager.from(this)
    // This must allow the same authenticators as the prompt in authenticateSavedSession, or the
    // prompt may be shown on a device that cannot satisfy it.
    return manager.canAuthenticate(
      BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
    ) == BiometricManager.BIOMETRIC_SUCCESS
  }

  private fun authenticateSavedSession() {
    val executor = ContextCompat.getMainExecutor(this)
    val prompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
      // The callbacks run on the main executor, so they can update views directly.
      override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        openMain()
      }

      // Errors include the user cancelling the prompt. The message is shown, and the unlock button
      // stays visible for a retry.
      override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        binding.statusText.text = errString.toString()
      }

      // This is called for a single rejected attempt while the prompt stays open for more tries.
      override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        binding.statusText.text = "Biometric check failed. Try again or use password instead."
      }
    })

    val promptInfo = BiometricPrompt.PromptInfo.Builder()
      .setTitle("Unlock Alianza Mobile")
      .setSubtitle("Use your device lock to open the saved portal session.")
      .setAllowedAuthenticators(
        BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
      )
      .build()

    prompt.authenticate(promptInfo)
  }

  private fun attemptLogin() {
    // The URL is normalized by the store before the blank check, so the check applies to the
    // normalized value.
    val baseUrl = store.normalizeBaseUrl(binding.baseUrlInput.text?.toString().orEmpty())
    // A blank device name falls back to "Owner Android", so it never blocks the login.
    val deviceName = binding.deviceNameInput.text?.toString().orEmpty().ifBlank { "Owner Android" }
    val email = binding.emailInput.text?.toString().orEmpty().trim()
    val password = binding.passwordInput.text?.toString().orEmpty()

    if (baseUrl.isBlank() || email.isBlank() || password.isBlank()) {
      binding.statusText.text = "Enter the portal URL, email, and password."
      return
    }

    binding.statusText.text = ""
    binding.loginProgress.visibility = View.VISIBLE
    binding.loginButton.isEnabled = false

    // The network call runs off the main thread. An exception from login, saving or push
    // registration lands in the catch, which re-enables the button and shows the error message, or
    // "Login failed." when the message is null.
    thread {
      try {
        val session = MobileApiClient(store).login(baseUrl, email, password, deviceName)
        store.saveSession(session)
        FirebasePushManager.refreshAndRegisterIfPossible(this, true)
        runOnUiThread { openMain() }
      } catch (error: Exception) {
        runOnUiThread {
          binding.loginProgress.visibility = View.GONE
          binding.loginButton.isEnabled = true
          binding.statusText.text = error.message ?: "Login failed."
        }
      }
    }
  }

  /**
   * Every successful path ends here. finish() removes this screen, so pressing Back in
   * MainActivity does not return to the login.
   */
  private fun openMain() {
    val intent = Intent(this, MainActivity::class.java)
    startActivity(intent)
    finish()
  }

  /**
   * Uses the typed URL, or the default one if the field is blank, and appends
   * "/portal/request-access" after normalizing. The page opens in whichever app handles a VIEW
   * intent.
   */
  private fun openRequestAccess() {
    val typedBaseUrl = binding.baseUrlInput.text?.toString().orEmpty().ifBlank {
      getString(R.string.default_base_url)
    }
    val requestUrl = "${store.normalizeBaseUrl(typedBaseUrl)}/portal/request-access"
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)))
    binding.statusText.text = getString(R.string.request_access_help)
  }
}
