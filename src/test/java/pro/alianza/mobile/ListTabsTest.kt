/*
 * Robolectric tests for the list tabs: bid requests, assigned jobs with field proof, and the
 * action queue. Before each test, empty alerts and a portal-session answer are routed, so opening
 * any item's path can be read back from the recorded session request. The tests cover opening
 * details and portal links, sending field proof, proof queued after a failed upload and resent on
 * refresh, and a proof file picked across an activity rotation. They also cover results that
 * arrive after their tab was left, removing queue actions, and turning staff tasks into ranked
 * actions.
 */
package pro.alianza.mobile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListTabsTest {
    private val portal = FakePortal()

    @Before
    fun routes() {
        portal.on("GET", "alerts", FakePortal.alerts())
        portal.on("POST", "portal-session", """{"ok":true,"sessionToken":"s","expiresAt":"x","cookieName":"c","redirectPath":"/portal"}""")
    }

    @After
    fun stop() = portal.shutdown()

    /**
     * Signs in before launching, so the activity starts with that role's session.
     */
    private fun openTab(role: String, navId: Int): MainActivity {
        portal.signIn(role)
        val main = launchMain()
        main.selectNavItem(navId)
        return main
    }

    /**
     * Returns the newest portal-session body, after waiting until at least one has been sent.
     */
    private fun lastPortalRedirect(): String {
        waitUntil { portal.hits("POST", "portal-session").isNotEmpty() }
        return portal.hits("POST", "portal-session").last().body
    }

    @Test
    fun bidRequestOpensItsDetailAndThenThePortal() {
        // The bid request has no due date, which the dialog states as "No due date".
        portal.on("GET", "bootstrap", FakePortal.bootstrap(""","bidRequests":[{"id":3,"title":"Roof repair","city":"Austin","state":"TX","category":"Roofing"}]"""))
        val main = openTab("subcontractor", R.id.nav_projects)
        waitUntil { main.current() is BidRequestsFragment }
        main.findViewById<RecyclerView>(R.id.bidRecycler).clickRow(0)
        val dialog = latestAlert()
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Roofing\nAustin, TX\nNo due date"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The test expects the detail's positive button to open the subcontractor's available
        // list, not a path on the item.
        assertEquals("redirect_path=%2Fsubportal%2Favailable", lastPortalRedirect())
    }

    /**
     * `bootstrap` already holds an empty `"jobs":[]`, so it is removed to keep only one `jobs` key
     * once the extra is appended.
     */
    private val jobsBootstrap = FakePortal.bootstrap(""","jobs":[{"id":5,"title":"Bridge deck"}]""").replace(""""jobs":[],""", "")

    /** Opens the first job on the jobs tab and its Send Proof dialog. */
    private fun proofDialog(main: MainActivity): androidx.appcompat.app.AlertDialog {
        waitUntil { main.current() is AssignedJobsFragment }
        main.findViewById<RecyclerView>(R.id.jobsRecycler).clickRow(0)
        val jobDialog = latestAlert()
        jobDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { latestAlert() !== jobDialog }
        return latestAlert()
    }

    @Test
    fun fieldProofIsPostedAndAFailedOneIsQueuedUntilTheNextRefresh() {
        portal.on("GET", "bootstrap", jobsBootstrap)
        // A 503 delayed by 300 ms leaves time to switch tabs before the failure arrives.
        portal.on("POST", "jobs/5/field-proof", """{"ok":false,"error":"Storage offline"}""", 503, delayMs = 300)
        val main = openTab("owner_admin", R.id.nav_jobs)
        val proofDialog = proofDialog(main)
        proofDialog.window!!.decorView.findAll(EditText::class.java).single().setText("  Deck poured ")
        proofDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The user leaves the tab before the upload fails: the proof is queued all the same.
        main.selectNavItem(R.id.nav_dashboard)

        val store = SessionStore(main)
        waitUntil { store.pendingFieldProofCount() == 1 }
        // The note is trimmed and form-encoded; `captured_at` is checked only by its first two
        // characters.
        assertTrue(portal.hits("POST", "jobs/5/field-proof").single().body.startsWith("proof_type=field+update&note=Deck+poured&captured_at=20"))

        // Once the route succeeds, returning to the jobs tab resends the queued proof and empties
        // the queue, for two posts in all.
        portal.on("POST", "jobs/5/field-proof", """{"ok":true}""")
        main.selectNavItem(R.id.nav_jobs)
        waitUntil { store.pendingFieldProofCount() == 0 }
        assertEquals(2, portal.hits("POST", "jobs/5/field-proof").size)
    }

    @Test
    fun aProofFilePickedAcrossARotationIsSent() {
        portal.on("GET", "bootstrap", jobsBootstrap)
        portal.on("POST", "jobs/5/field-proof", """{"ok":true}""")
        portal.signIn("owner_admin")
        // The controller is kept so the activity can be recreated while the picker is open.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().selectNavItem(R.id.nav_jobs)
        // The proof dialog's neutral button starts the document picker.
        proofDialog(controller.get()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val picker = generateSequence { shadowOf(controller.get()).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
        val file = File.createTempFile("proof", ".txt").apply { writeText("photo bytes") }

        controller.recreate()
        // The result is dispatched to the recreated activity's registry under the request code the
        // first activity used.
        controller.get().activityResultRegistry.dispatchResult(picker.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { portal.hits("POST", "jobs/5/field-proof").isNotEmpty() }
        assertTrue(portal.hits("POST", "jobs/5/field-proof").single().body.contains("photo bytes"))
    }

    @Test
    fun resultsThatLandAfterTheTabWasLeftAreDropped() {
        // One bootstrap feeds the bid, task and jobs tabs, with the empty `jobs` key removed as in
        // `jobsBootstrap`.
        portal.on("GET", "bootstrap", FakePortal.bootstrap(""","jobs":[{"id":5,"title":"Bridge deck"}],"bidRequests":[{"id":3,"title":"Roof repair"}],"actionInbox":[{"id":"a1","title":"Approve invoice"}]""").replace(""""jobs":[],""", ""))
        portal.on("POST", "action-inbox/remove", """{"ok":true}""")
        portal.on("POST", "jobs/5/field-proof", """{"ok":true}""")
        portal.signIn("subcontractor")
        val main = launchMain()
        // Selects a tab and waits until its list has laid out a first row.
        fun shown(navId: Int, recyclerId: Int): RecyclerView {
            main.selectNavItem(navId)
            waitUntil { main.findViewById<RecyclerView>(recyclerId)?.findViewHolderForAdapterPosition(0) != null }
            return main.findViewById(recyclerId)
        }
        val reload = { (main.current() as MobileRefreshable).refreshContent() }

        // Each reload or action is started and then left for the dashboard before its answer is
        // handled. The test fails if any late result crashes, for example by touching the gone
        // view.
        shown(R.id.nav_projects, R.id.bidRecycler)
        portal.leaveBeforeAnswer(main, "GET", "bootstrap", reload)
        shown(R.id.nav_tasks, R.id.tasksRecycler)
        portal.leaveBeforeAnswer(main, "GET", "bootstrap", reload)
        val tasks = shown(R.id.nav_tasks, R.id.tasksRecycler)
        portal.leaveBeforeAnswer(main, "POST", "action-inbox/remove") {
            tasks.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.doneButton).performClick()
        }
        shown(R.id.nav_jobs, R.id.jobsRecycler)
        portal.leaveBeforeAnswer(main, "GET", "bootstrap", reload)
        shown(R.id.nav_jobs, R.id.jobsRecycler)
        val proof = proofDialog(main)
        proof.window!!.decorView.findAll(EditText::class.java).single().setText("Deck poured")
        portal.leaveBeforeAnswer(main, "POST", "jobs/5/field-proof") { proof.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // That proof was answered with success, so it is sent once and not queued for a resend.
        assertEquals(1, portal.hits("POST", "jobs/5/field-proof").size)
    }

    @Test
    fun actionQueueRemovesAnActionAndOpensItsPath() {
        portal.on("GET", "bootstrap", FakePortal.bootstrap(""","actionInbox":[{"id":"a1","title":"Approve invoice","type":"Invoice","deepLinkPath":"/portal/invoices/4"}]"""))
        portal.on("POST", "action-inbox/remove", """{"ok":true}""")
        val main = openTab("owner_admin", R.id.nav_tasks)
        waitUntil { main.current() is TasksFragment }
        val recycler = main.findViewById<RecyclerView>(R.id.tasksRecycler)
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        // Counts bootstrap loads before the removal, to detect the reload it triggers.
        val loads = portal.hits("GET", "bootstrap").size
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.doneButton).performClick()
        waitUntil { portal.hits("POST", "action-inbox/remove").isNotEmpty() }
        // The removal sends the action's key, type and title, form-encoded.
        assertEquals("action_key=a1&action_type=Invoice&action_title=Approve+invoice", portal.hits("POST", "action-inbox/remove").single().body)
        // The removal reloads the queue; the row is opened once that reload has landed.
        waitUntil { portal.hits("GET", "bootstrap").size > loads && !main.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }

        recycler.clickRow(0)
        assertEquals("redirect_path=%2Fportal%2Finvoices%2F4", lastPortalRedirect())
    }

    @Test
    fun staffTasksBecomeRankedActionsWhenTheInboxIsEmpty() {
        // Only a staff task is given, with an empty action inbox, so the queue is built from
        // tasks.
        portal.on("GET", "bootstrap", FakePortal.bootstrap().replace(""""tasks":[]""",
            """"tasks":[{"id":12,"title":"Inspect","priority":"urgent","due_at":"2030-01-02","notes":"Bring ladder","related_type":"job","related_id":5}]"""))
        val main = openTab("project_manager", R.id.nav_tasks)
        waitUntil { main.current() is TasksFragment }
        val recycler = main.findViewById<RecyclerView>(R.id.tasksRecycler)
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // The test expects an `urgent` task to be ranked `critical`. The meta line shows rank,
        // type and due date, and the notes line joins priority, due date and notes with " | ".
        assertEquals("critical - Task - Due 2030-01-02", row.findViewById<TextView>(R.id.metaText).text.toString())
        assertEquals("urgent | Due 2030-01-02 | Bring ladder", row.findViewById<TextView>(R.id.notesText).text.toString())
        row.performClick()
        // A task related to job 5 opens that job's portal path.
        assertEquals("redirect_path=%2Fportal%2Fjobs%2F5", lastPortalRedirect())
    }
}
