package pro.alianza.mobile

/**
 * totalUnread is stored as given and is not computed from mailboxes here.
 */
data class MailboxSummary(
    val configured: Boolean,
    val totalUnread: Int,
    val checkedAt: String,
    val mailboxes: List<MailboxItem>
)
