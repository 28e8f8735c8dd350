/*
 * Robolectric tests for background alerts. `MobileNotificationWorker` reads the alerts route from
 * a `FakePortal` and compares the counts with its previous run. It posts notifications only for
 * counts that rose, each on a channel and with a portal path extra that `MainActivity` opens on
 * tap. The tests also check that app start enqueues the unique worker and creates the notification
 * channels and groups. They check that the messaging service posts a pushed message on the channel
 * its data names and registers a refreshed token.
 */
package pro.alianza.mobile

import android.app.NotificationManager
import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundAlertsTest {
    /**
     * Each test instance gets its own local server, which `stop` shuts down after the test.
     */
    private val portal = FakePortal()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow exposes posted notifications by id so the tests can read their channel and
     * intent.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun stop() = portal.shutdown()

    /**
     * Builds the worker against the test application and runs `doWork` synchronously on the test
     * thread; the cast is needed because the builder returns a `ListenableWorker`.
     */
    private fun runWorker() = (TestListenableWorkerBuilder.from(app, MobileNotificationWorker::class.java).build() as Worker).doWork()

    /**
     * Reads the path extra from the Intent saved in the notification's content `PendingIntent`,
     * which is what tapping it would open.
     */
    private fun pathOf(id: Int) =
        shadowOf(notifications.getNotification(id).contentIntent).savedIntent.getStringExtra(MainActivity.EXTRA_OPEN_PORTAL_PATH)

    @Test
    fun workerNotifiesOwnersOnlyOfCountsThatRose() {
        // The first run only records a baseline, so nonzero counts alone post nothing.
        portal.signIn("owner_admin")
        portal.on("GET", "alerts", FakePortal.alerts(FakePortal.metrics("unreadMailboxMessages" to 1, "overdueTasks" to 1, "dueSoonOpportunities" to 1)))
        runWorker()
        assertEquals(0, notifications.allNotifications.size)

        // Against the baseline, mailbox stays at 1 while team goes 0→1, overdue 1→2, due-soon 1→2
        // and direct updates 0→1. The test expects notifications at ids 1001 to 1004 with the
        // channels and paths asserted below.
        portal.on("GET", "alerts", FakePortal.alerts(FakePortal.metrics(
            "unreadMailboxMessages" to 1, "unreadTeamMessages" to 1, "overdueTasks" to 2, "dueSoonOpportunities" to 2, "unreadDirectUpdates" to 1,
        )))
        runWorker()
        assertEquals(NotificationHelper.CHANNEL_URGENT, notifications.getNotification(1001).channelId)
        assertEquals("native:inbox", pathOf(1001))
        assertEquals(NotificationHelper.CHANNEL_IMPORTANT, notifications.getNotification(1002).channelId)
        assertEquals("/portal/tasks", pathOf(1002))
        assertEquals(NotificationHelper.CHANNEL_ALERTS, notifications.getNotification(1003).channelId)
        assertEquals(NotificationHelper.CHANNEL_URGENT, notifications.getNotification(1004).channelId)

        // Counts that stay the same post nothing new.
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        runWorker()
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun workerNotifiesSubcontractorsOfNewBidRequests() {
        portal.signIn("subcontractor")
        // The count goes from 1 to 3. The test expects one notification at id 1101 and none at
        // 1102, so a rise of two still posts once.
        portal.on("GET", "alerts", FakePortal.alerts(FakePortal.metrics("availableBidRequests" to 1)))
        runWorker()
        portal.on("GET", "alerts", FakePortal.alerts(FakePortal.metrics("availableBidRequests" to 3)))
        runWorker()
        assertEquals(NotificationHelper.CHANNEL_IMPORTANT, notifications.getNotification(1101).channelId)
        assertEquals("/subportal/available", pathOf(1101))
        assertEquals(null, notifications.getNotification(1102))
    }

    @Test
    fun appStartSchedulesTheWorkerAndCreatesChannelsAndGroups() {
        // No launch step is needed: creating the application under Robolectric already enqueued
        // the work. `single()` also asserts that exactly one entry exists under the name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("mobile_alerts").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        assertTrue(work.single().tags.contains(MobileNotificationWorker::class.java.name))

        val manager = app.getSystemService(NotificationManager::class.java)
        assertEquals(2, manager.notificationChannelGroups.size)
        assertEquals(7, manager.notificationChannels.size)
        // Of the seven channels, the test expects exactly three to carry a sound.
        val withSound = manager.notificationChannels.filter { it.sound != null }.map { it.id }.toSet()
        assertEquals(setOf(NotificationHelper.CHANNEL_URGENT, NotificationHelper.CHANNEL_MAILBOX, NotificationHelper.CHANNEL_MAILBOX_LEGACY), withSound)
    }

    @Test
    fun pushMessagePostsOnItsChannelAndANewTokenIsRegistered() {
        portal.signIn("owner_admin")
        portal.on("POST", "push-token", """{"ok":true}""")
        // `create()` runs the service's `onCreate` before the callbacks are driven by hand.
        val service = Robolectric.buildService(AlianzaFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m-1")
                .addData("title", "Job moved").addData("body", "Bridge deck starts Monday.")
                .addData("alertLevel", "important").addData("relatedPath", "${portal.url}/portal/jobs/5?tab=files#top").build(),
        )
        // The notification id is the hash code of the message id, so repeated pushes with the same
        // id share one slot.
        val posted = notifications.getNotification("m-1".hashCode())
        assertEquals(NotificationHelper.CHANNEL_IMPORTANT, posted.channelId)
        assertEquals("/portal/jobs/5?tab=files#top", pathOf("m-1".hashCode()))

        // The padded token is expected to reach the server trimmed.
        service.onNewToken(" fresh-token ")
        // Registration happens off the main thread, so the test polls the server's recorded hits.
        waitUntil { portal.hits("POST", "push-token").isNotEmpty() }
        val body = portal.hits("POST", "push-token").single().body
        // The device name varies, so only the fields around it are checked; passing the body as
        // the message shows it when the check fails.
        assertTrue(body, body.startsWith("device_token=fresh-token&platform=android&provider=fcm&device_name=") && body.endsWith("&active=true"))
    }
}
