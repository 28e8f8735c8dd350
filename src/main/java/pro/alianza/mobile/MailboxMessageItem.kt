package pro.alianza.mobile

/**
 * Equality spans every field, so a changed unseen or flagged value makes items unequal.
 */
data class MailboxMessageItem(
    val uid: Int,
    val subject: String,
    val from: String,
    val to: String,
    val date: String,
    val unseen: Boolean,
    val flagged: Boolean,
    val size: Int,
    val mailboxKey: String,
    val mailboxLabel: String
)
