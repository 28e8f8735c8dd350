/*
 * Robolectric tests for the dashboard. A signed-in role decides which four bootstrap metrics fill
 * the metric cards, how the first label is worded and whether the portal button shows. The
 * priorities list is built from `topFiveActions`, and a tap on a row opens the portal fragment at
 * that row's path through a portal-session request. A failed bootstrap puts the server's error
 * text in the summary.
 */
package pro.alianza.mobile

import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    private val portal = FakePortal()

    @After
    fun stop() = portal.shutdown()

    /**
     * Reads the four metric values in card order.
     */
    private fun values(main: MainActivity) =
        listOf(R.id.metricOneValue, R.id.metricTwoValue, R.id.metricThreeValue, R.id.metricFourValue).map { main.findViewById<TextView>(it).text.toString() }

    @Test
    fun ownerSeesItsCountsAndPrioritiesThatOpenTheirPath() {
        portal.on("GET", "alerts", FakePortal.alerts())
        // The portal-session answer supplies the redirect path that the portal fragment opens.
        portal.on("POST", "portal-session", """{"ok":true,"sessionToken":"s","expiresAt":"x","cookieName":"c","redirectPath":"/portal/jobs/9"}""")
        portal.on("GET", "bootstrap", FakePortal.bootstrap(
            ""","topFiveActions":[{"id":"a1","title":"Call inspector","reason":"Permit due","deepLinkPath":"/portal/jobs/9"}],"actionInbox":[{"id":"a2","title":"Not top five"}]""",
            FakePortal.metrics("openTasks" to 4, "overdueTasks" to 1, "openOpportunities" to 6, "activeJobs" to 3, "unpaidInvoices" to 2, "submittedBids" to 9),
        ))
        portal.signIn("owner_admin")
        val main = launchMain()
        // The bootstrap loads asynchronously, so the first value is awaited before the rest are
        // read.
        waitUntil { values(main)[0] == "4" }
        // The owner sees open tasks, open opportunities, active jobs and unpaid invoices.
        // `submittedBids` is present but is not expected on any card.
        assertEquals(listOf("4", "6", "3", "2"), values(main))
        // The overdue count is folded into the first card's label rather than shown as its own
        // value.
        assertEquals("Open tasks (1 overdue)", main.findViewById<TextView>(R.id.metricOneLabel).text.toString())
        assertEquals("Owner admin view: open tasks, open opportunities, active jobs, unpaid invoices.", main.findViewById<TextView>(R.id.summaryText).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.openHostingerButton).visibility)
        val rows = main.findViewById<android.widget.LinearLayout>(R.id.prioritiesContainer)
        assertEquals(1, rows.childCount)
        assertEquals("Call inspector\nPermit due", (rows.getChildAt(0) as TextView).text.toString())

        rows.getChildAt(0).performClick()
        waitUntil { main.current() is PortalFragment && portal.hits("POST", "portal-session").isNotEmpty() }
        // The deep link is form-encoded, with `/` sent as `%2F`.
        assertEquals("redirect_path=%2Fportal%2Fjobs%2F9", portal.hits("POST", "portal-session").single().body)
    }

    @Test
    fun subcontractorSeesBidCountsAndCardsOpenTheirTab() {
        // The fake bootstrap still says `owner_admin`, yet the expected cards follow the signed-in
        // subcontractor role. `openTasks` is not expected on any card.
        portal.on("GET", "bootstrap", FakePortal.bootstrap(
            metrics = FakePortal.metrics("availableBidRequests" to 5, "submittedBids" to 2, "activeJobs" to 1, "unreadDirectUpdates" to 4, "openTasks" to 8),
        ))
        portal.signIn("subcontractor")
        val main = launchMain()
        waitUntil { values(main)[0] == "5" }
        assertEquals(listOf("5", "2", "1", "4"), values(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.openHostingerButton).visibility)
        // With no top actions, a single placeholder row is shown.
        assertEquals("Nothing is pending right now.", (main.findViewById<android.widget.LinearLayout>(R.id.prioritiesContainer).getChildAt(0) as TextView).text.toString())

        // The third card opens the jobs tab and moves the bottom navigation selection with it.
        main.findViewById<View>(R.id.metricThreeCard).performClick()
        waitUntil { main.current() is AssignedJobsFragment }
        assertEquals(R.id.nav_jobs, main.nav().selectedItemId)
    }

    @Test
    fun aFailedLoadShowsTheServerError() {
        // A 500 with an error body: the summary shows the server's message.
        portal.on("GET", "bootstrap", """{"ok":false,"error":"Database offline"}""", 500)
        portal.signIn("owner_admin")
        val main = launchMain()
        val summary = main.findViewById<TextView>(R.id.summaryText)
        waitUntil { summary.text.toString() == "Database offline" }
    }
}
