package pro.alianza.mobile

/**
 * One portal task. relatedId is null when the task points at no record.
 */
data class TaskItem(
    val id: Int,
    val title: String,
    val dueAt: String,
    val priority: String,
    val status: String,
    val relatedType: String,
    val relatedId: Int?,
    val notes: String,
)
