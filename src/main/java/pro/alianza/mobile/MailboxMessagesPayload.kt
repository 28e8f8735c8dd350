package pro.alianza.mobile

/**
 * checkedAt is kept as plain text; nothing here parses or validates it.
 */
data class MailboxMessagesPayload(
    val mailbox: MailboxItem,
    val checkedAt: String,
    val messages: List<MailboxMessageItem>
)
