/*
 * Holds one mailbox's label, address, message counts and check result.
 */
package pro.alianza.mobile

data class MailboxItem(
    val key: String,
    val label: String,
    val email: String,
    val unseen: Int,
    val messages: Int,
    val recent: Int,
    val ok: Boolean,
    val error: String,
)
