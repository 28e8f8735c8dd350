/*
 * Robolectric tests for the communications hub and the two screens it opens. Before each test, the
 * bootstrap route and a list with one unread team message are set; each test adds its own alerts
 * route and further routes. The tests drive the UI through `MainActivity` and wait for
 * network-backed text to appear. They then assert on the requests `FakePortal` recorded: badges
 * and status, error with retry, mailbox browsing and read marking, team replies and read-all, and
 * a reload dropped after leaving the tab.
 */
package pro.alianza.mobile

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommunicationsTest {
    private val portal = FakePortal()

    @Before
    fun routes() {
        portal.on("GET", "bootstrap", FakePortal.bootstrap())
        portal.on("GET", "messages", """{"ok":true,"unread":1,"messages":[{"id":4,"subject":"Site visit","fromName":"Lee","unread":true}]}""")
    }

    @After
    fun stop() = portal.shutdown()

    @Test
    fun hubShowsUnreadCountsAndOpensTeamMessagesWithAWayBack() {
        // The alerts body carries a configured mailbox summary next to the counts: 3 mailbox, 2
        // team and 1 direct.
        portal.on("GET", "alerts", """{"ok":true,"alerts":${FakePortal.metrics("unreadMailboxMessages" to 3, "unreadTeamMessages" to 2, "unreadDirectUpdates" to 1)},"mailboxSummary":{"configured":true}}""")
        portal.signIn("owner_admin")
        val main = launchMain()
        main.selectNavItem(R.id.nav_mail)
        // Both conditions are polled because the fragment appears before its counts have loaded.
        waitUntil { main.current() is CommunicationsFragment && main.findViewById<TextView>(R.id.emailsBadge).text.toString() == "3" }
        assertEquals("2", main.findViewById<TextView>(R.id.messagesBadge).text.toString())
        // The status line combines the email and message counts from the same alerts response.
        assertEquals("3 unread email(s) and 2 unread message(s).", main.findViewById<TextView>(R.id.statusText).text.toString())

        main.findViewById<View>(R.id.messagesCard).performClick()
        // The status line comes from the team messages route, whose `unread` is 1.
        waitUntil { main.current() is TeamMessagesFragment && main.findViewById<TextView>(R.id.statusText).text.toString() == "1 unread message(s)." }
        // A back button is shown when the team screen was opened from the hub, and it returns
        // there.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.backButton).visibility)
        main.findViewById<View>(R.id.backButton).performClick()
        waitUntil { main.current() is CommunicationsFragment }
    }

    @Test
    fun hubLoadErrorShowsRetry() {
        // A 500 with an error body: the hub shows the server's error text and a retry button.
        portal.on("GET", "alerts", """{"ok":false,"error":"Alerts unavailable"}""", 500)
        portal.signIn("owner_admin")
        // The `native:inbox` path opens the hub directly at launch, without a nav selection.
        val main = launchMain(Intent().putExtra(MainActivity.EXTRA_OPEN_PORTAL_PATH, "native:inbox"))
        waitUntil { main.current() is CommunicationsFragment && main.findViewById<View>(R.id.retryButton).visibility == View.VISIBLE }
        assertEquals("Alerts unavailable", main.findViewById<TextView>(R.id.statusText).text.toString())
    }

    @Test
    fun mailboxesListMessagesShowOneAndMarkThemRead() {
        portal.on("GET", "alerts", FakePortal.alerts())
        // The mailbox key contains a space, and the routes below use `ops+desk`, so the app is
        // expected to form-encode the key in its paths.
        portal.on("GET", "email-summary", """{"ok":true,"mailboxSummary":{"configured":true,"totalUnread":1,"checkedAt":"09:00",
            "mailboxes":[{"key":"ops desk","label":"Operations","email":"ops@example.com","unseen":1,"messages":2}]}}""")
        portal.on("GET", "mailboxes/ops+desk", """{"ok":true,"mailbox":{"key":"ops desk","label":"Operations","unseen":1},
            "messages":[{"uid":41,"subject":"Permit","from":"city@example.com","unseen":true,"mailboxKey":"ops desk"}]}""")
        portal.on("GET", "mailboxes/ops+desk/messages/41", """{"ok":true,"message":{"uid":41,"subject":"Permit","from":"city@example.com",
            "to":"ops@example.com","bodyText":"Approved.","unseen":true,"attachments":[{"filename":"permit.pdf","contentType":"application/pdf","size":2048}]}}""")
        portal.on("POST", "mailboxes/ops+desk/messages/41/read", """{"ok":true,"changed":1}""")
        portal.on("POST", "mailboxes/ops+desk/read-all", """{"ok":true,"changed":2}""")
        portal.signIn("owner_admin")
        val main = launchMain(Intent().putExtra(MainActivity.EXTRA_OPEN_PORTAL_PATH, "native:emails"))
        waitUntil { main.current() is MailboxesFragment }
        val status = main.findViewById<TextView>(R.id.statusText)
        val recycler = main.findViewById<RecyclerView>(R.id.mailRecycler)
        // The list status begins with `totalUnread` from the summary.
        waitUntil { status.text.startsWith("1 unread") }
        recycler.clickRow(0)
        // Opening a mailbox keeps the same fragment and recycler but swaps in the message adapter.
        waitUntil { status.text.toString() == "Operations: 1 unread." && recycler.adapter is MailboxMessageAdapter }

        recycler.clickRow(0)
        // Opening a message posts the read route; the dialog is checked once that request is seen.
        waitUntil { portal.hits("POST", "mailboxes/ops+desk/messages/41/read").isNotEmpty() }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Approved.", dialog.findViewById<TextView>(R.id.bodyText).text.toString())
        // Each attachment is listed as filename, content type and size in bytes under an
        // "Attachments:" header.
        assertEquals("Attachments:\npermit.pdf (application/pdf, 2048 bytes)", dialog.findViewById<TextView>(R.id.attachmentsText).text.toString())
        dialog.dismiss()

        main.findViewById<View>(R.id.markAllReadButton).performClick()
        waitUntil { portal.hits("POST", "mailboxes/ops+desk/read-all").isNotEmpty() }

        main.findViewById<View>(R.id.backButton).performClick()
        // The first back returns to the mailbox list, where mark-all is hidden; the second leaves
        // for the hub.
        waitUntil { recycler.adapter is MailboxAdapter && main.findViewById<View>(R.id.markAllReadButton).visibility == View.GONE }
        main.findViewById<View>(R.id.backButton).performClick()
        waitUntil { main.current() is CommunicationsFragment }
    }

    @Test
    fun teamMessageOpensRepliesAndMarksAllRead() {
        portal.on("GET", "alerts", FakePortal.alerts())
        portal.on("GET", "messages/4", """{"ok":true,"message":{"id":4,"subject":"Site visit","body":"See you at 9.","canReply":true}}""")
        portal.on("POST", "messages/4/reply", """{"ok":true}""")
        portal.on("POST", "messages/read-all", """{"ok":true,"changed":1}""")
        // With this role, the mail tab lands on the team messages screen rather than the hub.
        portal.signIn("project_manager")
        val main = launchMain()
        main.selectNavItem(R.id.nav_mail)
        waitUntil { main.current() is TeamMessagesFragment }
        val status = main.findViewById<TextView>(R.id.statusText)
        val recycler = main.findViewById<RecyclerView>(R.id.messagesRecycler)

        // Opens the message, then its reply dialog, and submits the text. Counting shown dialogs
        // first lets the wait detect the new message dialog even when an older one is still
        // recorded.
        fun reply(text: String) {
            val shown = ShadowDialog.getShownDialogs().size
            recycler.clickRow(0)
            waitUntil { ShadowDialog.getShownDialogs().size > shown }
            val messageDialog = latestAlert()
            assertEquals("See you at 9.", messageDialog.findViewById<TextView>(R.id.bodyText)!!.text.toString())
            messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The identity check waits until the reply dialog has replaced the message dialog as
            // the latest one.
            waitUntil { latestAlert() !== messageDialog }
            val replyDialog = latestAlert()
            replyDialog.window!!.decorView.findAll(EditText::class.java).single().setText(text)
            replyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        // A blank reply sends nothing: the one reply the server gets is the trimmed second one.
        reply("   ")
        reply("  On my way \n")
        waitUntil { portal.hits("POST", "messages/4/reply").isNotEmpty() }
        // The reply is trimmed and form-encoded, so inner spaces become `+`.
        assertEquals("body=On+my+way", portal.hits("POST", "messages/4/reply").single().body)
        // Each reply reopens the message, so both attempts fetch it.
        assertEquals(2, portal.hits("GET", "messages/4").size)

        // Mark-all is enabled only once the list has loaded.
        waitUntil { main.findViewById<View>(R.id.markAllReadButton).isEnabled }
        main.findViewById<View>(R.id.markAllReadButton).performClick()
        waitUntil { portal.hits("POST", "messages/read-all").isNotEmpty() }
        assertTrue(status.text.isNotEmpty())

        // A reload that lands after the user left the tab is dropped.
        portal.leaveBeforeAnswer(main, "GET", "messages") { (main.current() as MobileRefreshable).refreshContent() }
    }
}
