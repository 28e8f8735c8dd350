/*
 * Lists bid requests as RecyclerView rows and passes a tapped item to the onOpen callback given at
 * construction. submitList replaces the adapter's own copy of the data, and each view holder fills
 * its text views from one BidRequestItem, putting fallback text in place of blank fields.
 */
package pro.alianza.mobile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.alianza.mobile.databinding.ItemBidRequestBinding

class BidRequestAdapter(
    private val onOpen: (BidRequestItem) -> Unit
) : RecyclerView.Adapter<BidRequestAdapter.BidRequestViewHolder>() {
    private val items = mutableListOf<BidRequestItem>()

    /**
     * Replaces the whole data set and redraws every row, since no diff is computed.
     */
    fun submitList(newItems: List<BidRequestItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidRequestViewHolder {
        val binding = ItemBidRequestBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return BidRequestViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BidRequestViewHolder, position: Int) {
        holder.bind(items[position], onOpen)
    }

    override fun getItemCount(): Int = items.size

    class BidRequestViewHolder(
        private val binding: ItemBidRequestBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: BidRequestItem, onOpen: (BidRequestItem) -> Unit) = with(binding) {
            titleText.text = item.title
            // Blank parts are dropped, so city "Austin" with a blank state gives "Austin" without
            // a trailing comma.
            val location = listOf(item.city, item.state).filter(String::isNotBlank).joinToString(", ")
            // All three parts always get non-blank text, so the filter drops none here; blank
            // category, dueAt "Fri" and blank status give "General - Due Fri - open".
            metaText.text = listOf(
                item.category.ifBlank { "General" },
                if (item.dueAt.isBlank()) "No due date" else "Due ${item.dueAt}",
                item.status.ifBlank { "open" }
            ).filter(String::isNotBlank).joinToString(" - ")
            locationText.text = location.ifBlank { "Location not set" }
            notesText.text = item.assignmentNotes.ifBlank { "No assignment notes yet." }
            root.isClickable = true
            root.isFocusable = true
            root.setOnClickListener { onOpen(item) }
        }
    }
}
