/*
 * Holds session data: token and expiry, user name, email and role, site URL, mailbox flag, and an
 * optional subcontractor link.
 */
package pro.alianza.mobile

data class MobileSession(
    val token: String,
    val expiresAt: String,
    val name: String,
    val email: String,
    val role: String,
    val siteBaseUrl: String,
    val mailboxMonitoringReady: Boolean,
    val linkedSubcontractorId: Int?
)
