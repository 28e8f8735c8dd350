package pro.alianza.mobile

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start on this machine (README): Robolectric is the Android host. This does the host's
 * part only: it launches the manifest's launcher activity with -Dportal.url in the portal URL
 * field, types -Demail and -Dpassword and taps Sign In when they are given, and prints what each
 * screen shows. Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val login = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        login.findViewById<EditText>(R.id.baseUrlInput).setText(System.getProperty("portal.url", "http://127.0.0.1:8080"))
        val email = System.getProperty("email").orEmpty()
        if (email.isNotBlank()) {
            login.findViewById<EditText>(R.id.emailInput).setText(email)
            login.findViewById<EditText>(R.id.passwordInput).setText(System.getProperty("password").orEmpty())
            login.findViewById<TextView>(R.id.loginButton).performClick()
            runCatching { waitUntil(10_000) { shadowOf(login).peekNextStartedActivity() != null || login.findViewById<TextView>(R.id.statusText).text.isNotEmpty() } }
        }
        show(login)
        val next = shadowOf(login).nextStartedActivity ?: return
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        runCatching { waitUntil(10_000) { main.findViewById<TextView>(R.id.summaryText)?.text?.isNotEmpty() == true } }
        println("Tabs: " + (0 until main.nav().menu.size()).joinToString(", ") { main.nav().menu.getItem(it).title.toString() })
        show(main)
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        activity.window.decorView.findAll(TextView::class.java).filter { it.isShown && it.text.isNotBlank() }.forEach { println("  ${it.text}") }
    }
}
