/*
 * Binds team messages into a RecyclerView and passes a tapped row's message to the callback given
 * at construction. submitList replaces the whole backing list and redraws every row. Each row
 * shows the subject, the sender and a meta line, with fallback text for blank fields, and read
 * messages are drawn slightly faded.
 */
package pro.alianza.mobile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.alianza.mobile.databinding.ItemMailboxMessageBinding

class TeamMessageAdapter(
    private val onOpenMessage: (TeamMessageItem) -> Unit,
) : RecyclerView.Adapter<TeamMessageAdapter.TeamMessageViewHolder>() {
    private val items = mutableListOf<TeamMessageItem>()

    /**
     * Keeps its own copy of the items; every call redraws all rows because no diff is computed.
     */
    fun submitList(newItems: List<TeamMessageItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamMessageViewHolder {
        val binding = ItemMailboxMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TeamMessageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TeamMessageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class TeamMessageViewHolder(private val binding: ItemMailboxMessageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: TeamMessageItem) {
            binding.subjectText.text = item.subject.ifBlank { "Team message" }
            // Blank parts are skipped, so a lone name or lone email shows without a separator;
            // "System" appears when both are blank.
            binding.fromText.text =
                listOf(item.fromName, item.fromEmail)
                    .filter { it.isNotBlank() }
                    .joinToString(" - ")
                    .ifBlank { "System" }
            // A blank createdAt, unread, priority "high" and no label give "Unknown date - Unread
            // - high".
            binding.metaText.text =
                buildString {
                    append(item.createdAt.ifBlank { "Unknown date" })
                    append(" - ")
                    append(if (item.unread) "Unread" else "Read")
                    if (item.priority.isNotBlank()) append(" - ${item.priority}")
                    if (item.relatedLabel.isNotBlank()) append(" - ${item.relatedLabel}")
                }
            binding.root.alpha = if (item.unread) 1.0f else 0.86f
            // Set on every bind so a recycled holder opens its current item, not the one it showed
            // before.
            binding.root.setOnClickListener { onOpenMessage(item) }
        }
    }
}
