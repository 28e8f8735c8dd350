package pro.alianza.mobile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalFragmentTest {
    private val portal = FakePortal()

    @After
    fun stop() = portal.shutdown()

    @Test
    fun portalSignsInWithTheSessionCookieAndAnswersTheFileChooser() {
        portal.on("GET", "bootstrap", FakePortal.bootstrap())
        portal.on("GET", "alerts", FakePortal.alerts())
        portal.on("POST", "portal-session", """{"ok":true,"sessionToken":"sess-1","expiresAt":"x","cookieName":"alianza_portal","redirectPath":"/portal/home"}""")
        portal.signIn("owner_admin")
        val main = launchMain()
        main.selectNavItem(R.id.nav_portal)
        waitUntil { main.current() is PortalFragment && shadowOf(main.findViewById<WebView>(R.id.portalWebView)).lastLoadedUrl != null }
        val loaded = main.findViewById<WebView>(R.id.portalWebView)
        assertEquals("${portal.url}/portal/home", shadowOf(loaded).lastLoadedUrl)
        val cookie = CookieManager.getInstance().getCookie(portal.url)
        assertTrue("cookie for ${portal.url}: $cookie", cookie.orEmpty().contains("alianza_portal=sess-1"))

        var picked: Array<Uri>? = null
        shadowOf(loaded).webChromeClient!!.onShowFileChooser(loaded, ValueCallback { picked = it }, null)
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        waitUntil { picked != null }
        assertArrayEquals(arrayOf(Uri.parse("content://files/1")), picked)

        // The WebView may still report on its page after the user left the tab.
        val client = shadowOf(loaded).webViewClient
        val chrome = shadowOf(loaded).webChromeClient!!
        main.selectNavItem(R.id.nav_dashboard)
        waitUntil { main.current() is DashboardFragment }
        chrome.onProgressChanged(loaded, 100)
        client.onPageFinished(loaded, "${portal.url}/portal/home")
    }
}
