package pro.alianza.mobile

/**
 * unread is the server's count, not computed from messages here.
 */
data class TeamMessagesPayload(
    val unread: Int,
    val messages: List<TeamMessageItem>,
)
