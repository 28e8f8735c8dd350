/*
 * Immutable record of one job as shown in the job list; it implements java.io.Serializable so
 * instances can be written with standard Java serialization.
 */
package pro.alianza.mobile

data class JobItem(
    val id: Int,
    val title: String,
    val agency: String,
    val primaryContact: String,
    val primaryContactPhone: String,
    val primaryContactEmail: String,
    val city: String,
    val state: String,
    val startDate: String,
    val endDate: String,
    val status: String,
    val paymentStatus: String,
) : java.io.Serializable
