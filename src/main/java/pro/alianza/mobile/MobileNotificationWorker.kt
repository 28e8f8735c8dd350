/*
 * Runs as a WorkManager background job that polls alert counters and posts local notifications
 * when a counter rose since the last run. It returns early when no user is logged in, refreshes
 * push registration, and then fetches metrics through MobileApiClient. Subcontractor accounts and
 * all other accounts follow separate branches. Each branch compares the fresh metrics with counts
 * kept in SessionStore, then saves the fresh counts as the next baseline. An expired session ends
 * the job as a success, while any other exception asks WorkManager to retry.
 */
package pro.alianza.mobile

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class MobileNotificationWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {
    override fun doWork(): Result {
        val context = applicationContext
        val sessionStore = SessionStore(context)
        // A logged-out user counts as a finished run rather than a failure, so WorkManager
        // schedules no retry.
        if (!sessionStore.isLoggedIn()) {
            return Result.success()
        }

        // This call runs before the try block, so the handlers below do not cover it.
        FirebasePushManager.refreshAndRegisterIfPossible(context, true)

        return try {
            val apiClient = MobileApiClient(sessionStore)
            val alerts = apiClient.fetchAlerts()

            if (sessionStore.isSubcontractor()) {
                val lastBidCount = sessionStore.getLastBidCount()
                // A negative stored count means no snapshot exists yet, so nothing is compared
                if (lastBidCount >= 0) {
                    // Only a strict increase notifies. A drop is still saved below, so a later
                    // rise from the lower count notifies again; for example, counts of 3, then 1,
                    // then 2 fire on the last step.
                    if (alerts.metrics.availableBidRequests > lastBidCount) {
                        NotificationHelper.sendNotification(
                            context = context,
                            id = 1101,
                            title = "New project available to bid",
                            body = "You now have ${alerts.metrics.availableBidRequests} open bid request(s) in the portal.",
                            relatedPath = "/subportal/available",
                            alertLevel = "important",
                            alertCategory = "assignment"
                        )
                    }

                    // This count has no negative check of its own, because the bid-count check
                    // above decides whether this comparison happens at all.
                    val lastDirectUpdates = sessionStore.getLastDirectUpdates()
                    if (alerts.metrics.unreadDirectUpdates > lastDirectUpdates) {
                        NotificationHelper.sendNotification(
                            context = context,
                            id = 1102,
                            title = "New update from Alianza",
                            body = "You have a new message or job update to review.",
                            relatedPath = "/subportal/messages",
                            alertLevel = "urgent",
                            alertCategory = "message"
                        )
                    }
                }

                // The snapshot is saved on every subcontractor run, including the first, so the
                // first run only seeds the baseline and never notifies.
                sessionStore.saveSubcontractorAlertSnapshot(
                    availableBids = alerts.metrics.availableBidRequests,
                    directUpdates = alerts.metrics.unreadDirectUpdates
                )
            } else {
                val lastUnread = sessionStore.getLastUnread()
                // This is the same gate as in the subcontractor branch: with no stored unread
                // count, the run only records a baseline.
                if (lastUnread >= 0) {
                    // Team messages and direct updates are combined with maxOf, not summed. For
                    // example, 2 team and 3 direct updates give 3, and with 4 unread emails
                    // allUnread becomes 7.
                    val realtimeUnread = maxOf(alerts.metrics.unreadTeamMessages, alerts.metrics.unreadDirectUpdates)
                    val allUnread = realtimeUnread + alerts.metrics.unreadMailboxMessages
                    // Owners compare the mailbox-inclusive total, so with a lastUnread of 5, the
                    // total of 7 above fires this notification.
                    if (sessionStore.isOwnerAccount() && allUnread > lastUnread) {
                        NotificationHelper.sendNotification(
                            context = context,
                            id = 1001,
                            title = "New inbox activity",
                            body = "Unread emails: ${alerts.metrics.unreadMailboxMessages}. Unread messages: $realtimeUnread.",
                            relatedPath = "native:inbox",
                            alertLevel = if (realtimeUnread > 0) "urgent" else null,
                            alertCategory = if (alerts.metrics.unreadMailboxMessages > 0) "mailbox" else "message"
                        )
                    }
                    // Non-owners compare the realtime count alone. This notification shares id
                    // 1001 with the owner one, and the two conditions test opposite results of
                    // isOwnerAccount.
                    if (!sessionStore.isOwnerAccount() && realtimeUnread > lastUnread) {
                        NotificationHelper.sendNotification(
                            context = context,
                            id = 1001,
                            title = "New message activity",
                            body = "You have $realtimeUnread unread message update(s) waiting.",
                            relatedPath = "native:messages",
                            alertLevel = "urgent",
                            alertCategory = "message"
                        )
                    }
                    // Overdue and due-soon counts are compared for every non-subcontractor
                    // account, whether or not it is an owner.
                    if (alerts.metrics.overdueTasks > sessionStore.getLastOverdue()) {
                        NotificationHelper.sendNotification(
                            context = context,
                            id = 1002,
                            title = "Overdue tasks need attention",
                            body = "You now have ${alerts.metrics.overdueTasks} overdue task(s) in the portal.",
                            relatedPath = "/portal/tasks",
                            alertLevel = "important",
                            alertCategory = "task"
                        )
                    }
                    if (alerts.metrics.dueSoonOpportunities > sessionStore.getLastDueSoon()) {
                        NotificationHelper.sendNotification(
                            context = context,
                            id = 1003,
                            title = "More opportunities are due soon",
                            body = "${alerts.metrics.dueSoonOpportunities} opportunity records are due within the next 7 days.",
                            relatedPath = "/portal/opportunities",
                            alertCategory = "alert"
                        )
                    }
                    // Owners also get a separate notification when direct updates alone rose, even
                    // if that rise already lifted the inbox total above.
                    if (sessionStore.isOwnerAccount() &&
                        alerts.metrics.unreadDirectUpdates > sessionStore.getLastAdminDirectUpdates()
                    ) {
                        NotificationHelper.sendNotification(
                            context = context,
                            id = 1004,
                            title = "New team or project update",
                            body = "You have a new message or coordination update waiting in the portal.",
                            relatedPath = "native:messages",
                            alertLevel = "urgent",
                            alertCategory = "message"
                        )
                    }
                }

                // The value is recomputed here because the earlier one exists only inside the
                // gated block, and the snapshot must be saved on every run.
                val realtimeUnread = maxOf(alerts.metrics.unreadTeamMessages, alerts.metrics.unreadDirectUpdates)
                sessionStore.saveAlertSnapshot(
                    unread = if (sessionStore.isOwnerAccount()) realtimeUnread + alerts.metrics.unreadMailboxMessages else realtimeUnread,
                    overdue = alerts.metrics.overdueTasks,
                    dueSoon = alerts.metrics.dueSoonOpportunities,
                    directUpdates = alerts.metrics.unreadDirectUpdates
                )
            }

            Result.success()
        } catch (_: AuthExpiredException) {
            // An expired session is treated as done, so WorkManager does not keep rerunning the
            // job with that session.
            Result.success()
        } catch (_: Exception) {
            // Saving happens only at the end of the try block, so a failed fetch leaves the stored
            // baseline untouched and the retried run compares against the same counts.
            Result.retry()
        }
    }
}
