/*
 * Holds one opportunity record; dueAt and nextFollowUpAt are kept as unparsed strings.
 */
package pro.alianza.mobile

data class OpportunityItem(
  val id: Int,
  val title: String,
  val agency: String,
  val dueAt: String,
  val status: String,
  val city: String,
  val state: String,
  val nextFollowUpAt: String,
)
