/*
 * Shows action items in a RecyclerView, one row per item, and reports row taps and remove-button
 * taps to the caller through two callbacks. The holder fills three text views from the item and
 * uses fallback text for blank fields. It also wires both listeners to the item bound at that
 * position.
 */
package pro.alianza.mobile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.alianza.mobile.databinding.ItemTaskBinding

class ActionQueueAdapter(
    private val onRemove: (MobileActionItem) -> Unit,
    private val onOpen: (MobileActionItem) -> Unit
) : RecyclerView.Adapter<ActionQueueAdapter.ActionViewHolder>() {
    private val items = mutableListOf<MobileActionItem>()

    /**
     * Replaces the whole list and redraws every row, with no diffing, so a one-item change still
     * rebinds all visible rows.
     */
    fun submitList(newItems: List<MobileActionItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val binding = ItemTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ActionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        holder.bind(items[position], onRemove, onOpen)
    }

    override fun getItemCount(): Int = items.size

    class ActionViewHolder(private val binding: ItemTaskBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: MobileActionItem,
            onRemove: (MobileActionItem) -> Unit,
            onOpen: (MobileActionItem) -> Unit
        ) {
            binding.titleText.text = item.title.ifBlank { "Review item" }
            // Joins the non-blank parts with " - "; for example, severity "high", a blank type,
            // due "Fri" and money 1234.5 give "high - Action - Fri - $1,234.50" in an English
            // locale.
            binding.metaText.text = listOf(
                item.severity.ifBlank { "normal" },
                item.type.ifBlank { "Action" },
                item.due,
                item.money?.let { "$${"%,.2f".format(it)}" }
            ).filter { !it.isNullOrBlank() }.joinToString(" - ")
            binding.notesText.text = item.reason.ifBlank { "Tap to open the exact record or message." }
            binding.root.isClickable = true
            binding.root.isFocusable = true
            binding.root.setOnClickListener { onOpen(item) }
            binding.doneButton.setImageResource(R.drawable.ic_remove)
            binding.doneButton.contentDescription = "Remove from action queue"
            // Items with a blank id get no remove button, so onRemove is only reached for items
            // that have an id.
            binding.doneButton.visibility = if (item.id.isBlank()) View.GONE else View.VISIBLE
            binding.doneButton.setOnClickListener { onRemove(item) }
        }
    }
}
