/*
 * Stores a field-proof record for one job; its coordinates may be null.
 */
package pro.alianza.mobile

data class FieldProofDraft(
    val id: String,
    val jobId: Int,
    val jobTitle: String,
    val proofType: String,
    val note: String,
    val fileUri: String,
    val capturedAt: String,
    val latitude: Double?,
    val longitude: Double?,
    val createdAt: String,
) {
    /**
     * Uses only jobId, so jobId 42 gives /portal/jobs/42#field-proof.
     */
    fun effectivePath(): String = "/portal/jobs/$jobId#field-proof"
}
