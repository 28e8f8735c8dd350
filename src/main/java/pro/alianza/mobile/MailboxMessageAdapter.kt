/*
 * Lists MailboxMessageItem rows in a RecyclerView and passes each tapped item to onOpenMessage.
 * submitList replaces the full list and redraws every row. Each bind fills the subject, sender and
 * a meta line, and uses fallback text wherever a field is blank.
 */
package pro.alianza.mobile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.alianza.mobile.databinding.ItemMailboxMessageBinding

class MailboxMessageAdapter(
    private val onOpenMessage: (MailboxMessageItem) -> Unit
) : RecyclerView.Adapter<MailboxMessageAdapter.MailboxMessageViewHolder>() {
    private val items = mutableListOf<MailboxMessageItem>()

    fun submitList(newItems: List<MailboxMessageItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MailboxMessageViewHolder {
        val binding = ItemMailboxMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MailboxMessageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MailboxMessageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class MailboxMessageViewHolder(private val binding: ItemMailboxMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MailboxMessageItem) {
            binding.subjectText.text = item.subject.ifBlank { "(no subject)" }
            // A blank sender falls back to the mailbox label, so this line is empty only when both
            // are blank.
            binding.fromText.text = item.from.ifBlank { item.mailboxLabel }
            // For example, a read, flagged message with a blank date shows "Unknown date • Read •
            // Flagged".
            binding.metaText.text = buildString {
                append(item.date.ifBlank { "Unknown date" })
                append(" \u2022 ")
                append(if (item.unseen) "Unread" else "Read")
                if (item.flagged) append(" \u2022 Flagged")
            }
            // Read rows are slightly dimmed, and unread rows keep full opacity so they stand out.
            binding.root.alpha = if (item.unseen) 1f else 0.86f
            binding.root.setOnClickListener { onOpenMessage(item) }
        }
    }
}
