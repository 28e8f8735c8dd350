/*
 * Holds one bid request's display fields, shared by the list and the detail dialog.
 */
package pro.alianza.mobile

data class BidRequestItem(
    val id: Int,
    val title: String,
    val city: String,
    val state: String,
    val category: String,
    val dueAt: String,
    val status: String,
    val assignmentNotes: String
)
