/*
 * Holds dashboard counters as immutable integers.
 */
package pro.alianza.mobile

/**
 * Every count defaults to zero, so callers can pass only the fields they know by name; data-class
 * equality compares all fourteen counts.
 */
data class DashboardMetrics(
    val openOpportunities: Int = 0,
    val dueSoonOpportunities: Int = 0,
    val openTasks: Int = 0,
    val overdueTasks: Int = 0,
    val activeJobs: Int = 0,
    val unpaidInvoices: Int = 0,
    val unreadMailboxMessages: Int = 0,
    val availableBidRequests: Int = 0,
    val submittedBids: Int = 0,
    val unreadDirectUpdates: Int = 0,
    val unreadTeamMessages: Int = 0,
    val sharedProjects: Int = 0,
    val openDocumentRequests: Int = 0,
    val openInvoices: Int = 0,
)
