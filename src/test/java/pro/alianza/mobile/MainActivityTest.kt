package pro.alianza.mobile

import android.content.Intent
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val portal = FakePortal()

    @Before
    fun routes() {
        portal.on("GET", "alerts", FakePortal.alerts(FakePortal.metrics("unreadMailboxMessages" to 2, "unreadTeamMessages" to 1, "unreadDirectUpdates" to 3)))
        portal.on("GET", "bootstrap", FakePortal.bootstrap())
        portal.on("GET", "messages", """{"ok":true,"unread":0,"messages":[]}""")
        portal.on("POST", "portal-session", """{"ok":true,"sessionToken":"s","expiresAt":"x","cookieName":"c","redirectPath":"/portal"}""")
    }

    @After
    fun stop() = portal.shutdown()

    @Test
    fun ownerGetsTheAdminMenuWithTheMailBadgeAndRefreshReloadsTheTab() {
        portal.signIn("owner_admin")
        val main = launchMain()
        val menu = main.nav().menu
        assertEquals("Inbox", menu.findItem(R.id.nav_mail).title)
        assertNull(menu.findItem(R.id.nav_projects))
        assertTrue(main.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_hostinger).isVisible)
        // Owners add mailbox mail to the larger of team messages and direct updates: 2 + 3.
        waitUntil { main.nav().getBadge(R.id.nav_mail)?.number == 5 }
        waitUntil { main.current() is DashboardFragment && portal.hits("GET", "bootstrap").size == 1 }

        main.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_refresh, 0)
        waitUntil { portal.hits("GET", "bootstrap").size == 2 }
    }

    @Test
    fun subcontractorGetsItsOwnMenuWithoutMail() {
        portal.signIn("subcontractor")
        val main = launchMain()
        val menu = main.nav().menu
        assertTrue(menu.findItem(R.id.nav_projects) != null)
        assertNull(menu.findItem(R.id.nav_mail))
        assertFalse(main.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_hostinger).isVisible)
    }

    @Test
    fun logoutTellsTheServerAndReturnsToSignIn() {
        portal.on("POST", "logout", """{"ok":true}""")
        portal.on("POST", "push-token", """{"ok":true}""")
        val store = portal.signIn("owner_admin")
        store.setPushToken("push-1")
        val main = launchMain()
        main.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_logout, 0)
        main.waitForStart(LoginActivity::class.java)
        val logout = portal.hits("POST", "logout").single()
        assertEquals("Bearer tok-1", logout.auth)
        assertEquals("device_token=push-1", logout.body)
        assertFalse(store.isLoggedIn())
    }

    @Test
    fun routedPathsOpenTheirTabOrScreen() {
        portal.signIn("owner_admin")
        val fromNotification = launchMain(Intent().putExtra(MainActivity.EXTRA_OPEN_PORTAL_PATH, "/portal/jobs/5"))
        waitUntil { fromNotification.current() is PortalFragment && portal.hits("POST", "portal-session").isNotEmpty() }
        assertEquals(R.id.nav_portal, fromNotification.nav().selectedItemId)
        assertEquals("redirect_path=%2Fportal%2Fjobs%2F5", portal.hits("POST", "portal-session").last().body)

        val inbox = launchMain(Intent().putExtra(MainActivity.EXTRA_OPEN_PORTAL_PATH, "native:inbox"))
        waitUntil { inbox.current() is CommunicationsFragment }
        val emails = launchMain(Intent().putExtra(MainActivity.EXTRA_OPEN_PORTAL_PATH, "native:emails"))
        waitUntil { emails.current() is MailboxesFragment }
        val messages = launchMain(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://portal.example/portal/messages/12")))
        waitUntil { messages.current() is TeamMessagesFragment }
    }

    @Test
    fun anExpiredSessionClearsTheStoreAndReturnsToSignIn() {
        portal.on("GET", "bootstrap", """{"ok":false,"error":"Session expired."}""", 401)
        val store = portal.signIn("owner_admin")
        val main = launchMain()
        val login = main.waitForStart(LoginActivity::class.java)
        assertEquals("Session expired.", login.getStringExtra("status_message"))
        assertFalse(store.isLoggedIn())
    }
}
