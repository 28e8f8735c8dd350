/*
 * Shows a list of MailboxItem rows in a RecyclerView and passes each tapped item to onOpenMailbox.
 * submitList swaps in the whole new list and redraws every row. onBindViewHolder then hands the
 * item at each position to its holder, which fills the label, address, counts, error line and
 * click handler.
 */
package pro.alianza.mobile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.alianza.mobile.databinding.ItemMailboxBinding

class MailboxAdapter(
    private val onOpenMailbox: (MailboxItem) -> Unit
) : RecyclerView.Adapter<MailboxAdapter.MailboxViewHolder>() {
    private val items = mutableListOf<MailboxItem>()

    fun submitList(newItems: List<MailboxItem>) {
        items.clear()
        items.addAll(newItems)
        // Redraws all rows, because no per-item diff is computed after the list is replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MailboxViewHolder {
        val binding = ItemMailboxBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MailboxViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MailboxViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class MailboxViewHolder(private val binding: ItemMailboxBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MailboxItem) {
            binding.titleText.text = item.label
            binding.emailText.text = item.email
            binding.countText.text = "Unread: ${item.unseen} - Messages: ${item.messages} - Recent: ${item.recent}"
            // A mailbox that checked fine gets an empty error line. A failed one with a blank
            // error shows the fixed fallback message.
            binding.errorText.text = if (item.ok) "" else item.error.ifBlank { "Mailbox check failed." }
            binding.root.setOnClickListener { onOpenMailbox(item) }
        }
    }
}
