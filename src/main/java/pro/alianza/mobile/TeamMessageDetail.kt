/*
 * Immutable record of one team message with its full body and a readAt string, which
 * TeamMessageItem lacks.
 */
package pro.alianza.mobile

data class TeamMessageDetail(
    val id: Int,
    val kind: String,
    val subject: String,
    val fromName: String,
    val fromEmail: String,
    val body: String,
    val priority: String,
    val status: String,
    val unread: Boolean,
    val createdAt: String,
    val relatedLabel: String,
    val relatedPath: String,
    val canReply: Boolean,
    val readAt: String,
)
