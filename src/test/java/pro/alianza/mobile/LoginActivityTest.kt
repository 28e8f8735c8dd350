package pro.alianza.mobile

import android.content.Intent
import android.view.View
import org.junit.After
import androidx.biometric.BiometricManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val portal = FakePortal()

    @After
    fun stop() = portal.shutdown()

    private fun fillForm(activity: LoginActivity, url: String, email: String, password: String) {
        activity.findViewById<android.widget.EditText>(R.id.baseUrlInput).setText(url)
        activity.findViewById<android.widget.EditText>(R.id.emailInput).setText(email)
        activity.findViewById<android.widget.EditText>(R.id.passwordInput).setText(password)
        activity.findViewById<View>(R.id.loginButton).performClick()
    }

    @Test
    fun signInSavesTheSessionAndOpensMain() {
        portal.on("POST", "login", """{"ok":true,"token":"tok-9","expiresAt":"2030-01-01","siteBaseUrl":"${portal.url}",
            "user":{"name":"Ana Owner","email":"ana@example.com","role":"owner_admin","linkedSubcontractorId":null}}""")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val status = activity.findViewById<android.widget.TextView>(R.id.statusText)

        fillForm(activity, "", "ana@example.com", "secret")
        assertEquals("Enter the portal URL, email, and password.", status.text.toString())

        fillForm(activity, portal.url, "ana@example.com", "secret")
        val started = activity.waitForStart(MainActivity::class.java)
        val store = SessionStore(activity)
        assertEquals("tok-9", store.getToken())
        assertEquals("owner_admin", store.getUserRole())
        assertTrue(portal.hits("POST", "login").single().body.contains("email=ana%40example.com"))

        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val nav = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(5, nav.menu.size())
    }

    @Test
    fun refusedSignInShowsTheServerError() {
        portal.on("POST", "login", """{"ok":false,"error":"Invalid email or password."}""", 401)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fillForm(activity, portal.url, "ana@example.com", "wrong")
        val status = activity.findViewById<android.widget.TextView>(R.id.statusText)
        waitUntil { status.text.isNotEmpty() }
        assertEquals("Invalid email or password.", status.text.toString())
        assertTrue(activity.findViewById<View>(R.id.loginButton).isEnabled)
    }

    @Test
    fun savedSessionOpensDirectlyWithoutADeviceLockAndOtherwiseWaitsForUnlock() {
        val store = portal.signIn("owner_admin")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val biometrics = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
            app.getSystemService(android.hardware.biometrics.BiometricManager::class.java),
        )
        biometrics.setCanAuthenticate(false)
        val direct = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(direct).nextStartedActivity.component?.className)

        biometrics.setCanAuthenticate(true)
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
        val locked = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(null, shadowOf(locked).nextStartedActivity)
        assertFalse(locked.findViewById<View>(R.id.emailInput).isEnabled)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.biometricUnlockButton).visibility)
        val button = locked.findViewById<android.widget.Button>(R.id.loginButton)
        assertEquals("Use Password Instead", button.text.toString())

        button.performClick()
        assertFalse(store.isLoggedIn())
        assertTrue(locked.findViewById<View>(R.id.emailInput).isEnabled)
        assertEquals(View.GONE, locked.findViewById<View>(R.id.biometricUnlockButton).visibility)
        assertEquals("https://portal.example", locked.findViewById<android.widget.EditText>(R.id.baseUrlInput).text.toString())
    }

    @Test
    fun requestAccessOpensThePortalFormInABrowser() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<android.widget.EditText>(R.id.baseUrlInput).setText(" portal.example.org/ ")
        activity.findViewById<View>(R.id.requestAccessButton).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://portal.example.org/portal/request-access", intent.dataString)
        assertEquals(activity.getString(R.string.request_access_help), activity.findViewById<android.widget.TextView>(R.id.statusText).text.toString())
    }
}
