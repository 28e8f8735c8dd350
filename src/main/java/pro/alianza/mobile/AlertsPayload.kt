/*
 * Bundles metrics, an optional mailbox summary, and task, bid and activity lists for one role
 * view.
 */
package pro.alianza.mobile

data class AlertsPayload(
    val roleView: String,
    val metrics: DashboardMetrics,
    val mailboxSummary: MailboxSummary?,
    val topTasks: List<TaskItem>,
    val bidRequests: List<BidRequestItem>,
    val recentActivity: List<ActivityItem>
)
