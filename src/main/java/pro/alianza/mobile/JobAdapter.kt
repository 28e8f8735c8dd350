/*
 * Shows JobItem rows in a RecyclerView and reports a tap on a row through the onOpen callback
 * given at construction. submitList copies the supplied jobs into the adapter's own list and
 * redraws everything. Each ViewHolder fills its text views from one item and puts placeholder text
 * in place of blank fields.
 */
package pro.alianza.mobile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.alianza.mobile.databinding.ItemJobBinding

class JobAdapter(
    private val onOpen: (JobItem) -> Unit,
) : RecyclerView.Adapter<JobAdapter.JobViewHolder>() {

    private val items = mutableListOf<JobItem>()

    /**
     * Replaces the whole content, and notifyDataSetChanged rebinds every visible row because no
     * per-item diff is computed. Later changes to the passed list do not reach the adapter.
     */
    fun submitList(newItems: List<JobItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        val binding = ItemJobBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return JobViewHolder(binding)
    }

    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        holder.bind(items[position], onOpen)
    }

    override fun getItemCount(): Int = items.size

    class JobViewHolder(
        private val binding: ItemJobBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The click listener is set again on every bind, so a recycled holder always opens the
         * item it currently shows.
         */
        fun bind(item: JobItem, onOpen: (JobItem) -> Unit) {
            binding.titleText.text = item.title
            binding.statusText.text = item.status.ifBlank { "active" }
            // Blank contact parts are dropped: name "N", blank phone and email "e" give "N | e".
            binding.contactText.text = listOf(item.primaryContact, item.primaryContactPhone, item.primaryContactEmail)
                .filter { it.isNotBlank() }
                .joinToString(" | ")
                .ifBlank { "Primary contact not set" }
            binding.locationText.text = listOf(item.city, item.state).filter { it.isNotBlank() }.joinToString(", ")
                .ifBlank { "Location not set" }
            // Agency and payment status always appear, with placeholders when blank, while dates
            // appear only when set. For example, agency "A", blank start, end "E" and blank
            // payment give "A - End E - Payment status not set".
            binding.metaText.text = listOf(
                item.agency.ifBlank { "Agency not set" },
                item.startDate.takeIf { it.isNotBlank() }?.let { "Start $it" },
                item.endDate.takeIf { it.isNotBlank() }?.let { "End $it" },
                item.paymentStatus.ifBlank { "Payment status not set" },
            ).filterNotNull().joinToString(" - ")
            binding.root.isClickable = true
            binding.root.isFocusable = true
            binding.root.setOnClickListener { onOpen(item) }
        }
    }
}
