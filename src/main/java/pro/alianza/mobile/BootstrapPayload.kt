package pro.alianza.mobile

/**
 * Everything the tabs load for the signed-in role; only mailboxSummary may be null.
 */
data class BootstrapPayload(
    val roleView: String,
    val portalPath: String,
    val metrics: DashboardMetrics,
    val tasks: List<TaskItem>,
    val opportunities: List<OpportunityItem>,
    val bidRequests: List<BidRequestItem>,
    val jobs: List<JobItem>,
    val mailboxSummary: MailboxSummary?,
    val recentActivity: List<ActivityItem>,
    val actionInbox: List<MobileActionItem>,
    val topFiveActions: List<MobileActionItem>,
    val generatedAt: String,
)
