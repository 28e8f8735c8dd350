/*
 * Lists team messages from the server and lets the user open one in a dialog, reply to it, or mark
 * every message read. Each network call builds a fresh MobileApiClient from a SessionStore on the
 * main thread, runs it on a plain background thread, and posts the result back through
 * activity.runOnUiThread. Those callbacks check _binding first, because the view may be destroyed
 * while a request is in flight. An expired session in any call goes to
 * MainActivity.handleAuthFailure, and other errors go to the status text. After a successful open,
 * mark-all or reply, the code reloads the list with refreshContent and refreshes the activity's
 * badges.
 */
package pro.alianza.mobile

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.DialogMailboxMessageBinding
import pro.alianza.mobile.databinding.FragmentTeamMessagesBinding

class TeamMessagesFragment : Fragment(), MobileRefreshable {
    private var _binding: FragmentTeamMessagesBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so background callbacks test _binding
     * directly before they touch any view.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: TeamMessageAdapter
    /**
     * Taken from the arguments set by newInstance and used only to show or hide the back button.
     */
    private var showBackToHub: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTeamMessagesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment created without arguments falls back to false, which hides the back button.
        showBackToHub = arguments?.getBoolean(ARG_SHOW_BACK_TO_HUB, false) ?: false
        adapter = TeamMessageAdapter { message -> openMessage(message) }
        binding.messagesRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.messagesRecycler.adapter = adapter
        binding.backButton.visibility = if (showBackToHub) View.VISIBLE else View.GONE
        binding.backButton.setOnClickListener { openInboxHub() }
        binding.markAllReadButton.setOnClickListener { markAllRead() }
        binding.retryButton.setOnClickListener { refreshContent() }
        binding.swipeRefresh.setOnRefreshListener { refreshContent() }
        refreshContent()
    }

    override fun refreshContent() {
        // Created here because requireContext throws when the fragment is detached; the worker
        // thread then uses only the store.
        val store = SessionStore(requireContext())
        thread {
            try {
                val payload = MobileApiClient(store).fetchTeamMessages()
                activity?.runOnUiThread {
                    // If the view was destroyed during the request, the result is dropped instead
                    // of hitting the throwing binding getter.
                    if (_binding == null) return@runOnUiThread
                    binding.swipeRefresh.isRefreshing = false
                    binding.retryButton.visibility = View.GONE
                    // An empty list shows the no-messages text whatever the unread count is;
                    // otherwise, for example, unread 3 gives "3 unread message(s)."
                    binding.statusText.text = if (payload.messages.isEmpty()) {
                        "No messages are waiting right now."
                    } else {
                        "${payload.unread} unread message(s)."
                    }
                    // With unread 3 the button is enabled and reads "Mark All Read (3)"; with 0 it
                    // is disabled and reads "All Read".
                    binding.markAllReadButton.isEnabled = payload.unread > 0
                    binding.markAllReadButton.text = if (payload.unread > 0) {
                        "Mark All Read (${payload.unread})"
                    } else {
                        "All Read"
                    }
                    adapter.submitList(payload.messages)
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    // The auth branch runs even when the binding is gone, because it touches no
                    // views of this fragment.
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(
                            error.message ?: "Your session expired. Please sign in again."
                        )
                    } else if (_binding != null) {
                        binding.swipeRefresh.isRefreshing = false
                        binding.statusText.text = error.message ?: "Could not load messages."
                        binding.retryButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun openMessage(message: TeamMessageItem) {
        val store = SessionStore(requireContext())
        // A blank subject falls back to the word "message", so the text never reads "Opening ...".
        binding.statusText.text = "Opening ${message.subject.ifBlank { "message" }}..."
        thread {
            try {
                val detail = MobileApiClient(store).fetchTeamMessage(message.id)
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    binding.statusText.text = "Opened and marked read: ${detail.subject.ifBlank { "Team message" }}"
                    showMessageDialog(detail)
                    // The list is reloaded so the opened message's new state appears, and the
                    // activity badges are refreshed to match.
                    refreshContent()
                    (activity as? MainActivity)?.refreshMobileBadges()
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(
                            error.message ?: "Your session expired. Please sign in again."
                        )
                    } else if (_binding != null) {
                        binding.statusText.text = error.message ?: "Could not open the selected message."
                    }
                }
            }
        }
    }

    private fun markAllRead() {
        val store = SessionStore(requireContext())
        // Disabled to stop repeated taps while the request runs. The error path enables it again,
        // and on success refreshContent sets it from the new unread count.
        binding.markAllReadButton.isEnabled = false
        binding.statusText.text = "Marking messages read..."
        thread {
            try {
                val updated = MobileApiClient(store).markTeamMessagesReadAll()
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    // The server returns the number of messages it changed, and zero gets its own
                    // wording.
                    binding.statusText.text = if (updated > 0) {
                        "Marked $updated message(s) read."
                    } else {
                        "There were no unread messages."
                    }
                    refreshContent()
                    (activity as? MainActivity)?.refreshMobileBadges()
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(
                            error.message ?: "Your session expired. Please sign in again."
                        )
                    } else if (_binding != null) {
                        binding.statusText.text = error.message ?: "Could not mark messages read."
                        binding.markAllReadButton.isEnabled = true
                    }
                }
            }
        }
    }

    private fun showMessageDialog(detail: TeamMessageDetail) {
        val dialogBinding = DialogMailboxMessageBinding.inflate(layoutInflater)
        dialogBinding.subjectText.text = detail.subject.ifBlank { "Team message" }
        // Blank parts are dropped before joining. A name plus an email gives "Name - email", only
        // a name gives "Name", and both blank gives "System".
        dialogBinding.fromText.text = "From: ${listOf(detail.fromName, detail.fromEmail).filter { it.isNotBlank() }.joinToString(" - ").ifBlank { "System" }}"
        // The mailbox dialog layout is shared, so its recipient and attachments fields show
        // priority and the related label here.
        dialogBinding.toText.text = "Priority: ${detail.priority.ifBlank { "normal" }}"
        dialogBinding.dateText.text = buildString {
            append(detail.createdAt.ifBlank { "Unknown date" })
            // Always appended, since this dialog opens only after the detail fetch succeeds.
            append(" - Read")
            if (detail.status.isNotBlank()) append(" - ${detail.status}")
        }
        dialogBinding.attachmentsText.text = if (detail.relatedLabel.isBlank()) {
            "Related: none"
        } else {
            "Related: ${detail.relatedLabel}"
        }
        dialogBinding.bodyText.text = detail.body.ifBlank { "(No message body found.)" }

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogBinding.root)
            .setNegativeButton("Close", null)
        // The neutral button is added only when there is a related path, which the activity opens
        // as a portal tab.
        if (detail.relatedPath.isNotBlank()) {
            dialog.setNeutralButton("Open Related") { _, _ ->
                (activity as? MainActivity)?.openPortalTab(detail.relatedPath)
            }
        }
        // Reply is offered only when the detail allows it. A null listener on Close just dismisses
        // the dialog.
        if (detail.canReply) {
            dialog.setPositiveButton("Reply") { _, _ -> showReplyDialog(detail) }
        }
        dialog.show()
    }

    private fun showReplyDialog(detail: TeamMessageDetail) {
        val input = EditText(requireContext()).apply {
            hint = "Reply"
            minLines = 4
            inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
            isSingleLine = false
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Reply")
            .setView(input)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Send") { _, _ ->
                sendReply(detail.id, input.text?.toString().orEmpty())
            }
            .show()
    }

    private fun sendReply(messageId: Int, body: String) {
        // Surrounding whitespace is trimmed before sending, and a whitespace-only reply returns
        // without any network call.
        val trimmed = body.trim()
        if (trimmed.isBlank()) {
            binding.statusText.text = "Reply was blank."
            return
        }
        val store = SessionStore(requireContext())
        binding.statusText.text = "Sending reply..."
        thread {
            try {
                MobileApiClient(store).replyToTeamMessage(messageId, trimmed)
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    binding.statusText.text = "Reply sent."
                    refreshContent()
                    (activity as? MainActivity)?.refreshMobileBadges()
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(
                            error.message ?: "Your session expired. Please sign in again."
                        )
                    } else if (_binding != null) {
                        binding.statusText.text = error.message ?: "Could not send reply."
                        // The retry button reloads the list; it does not resend the failed reply.
                        binding.retryButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun openInboxHub() {
        // Swaps this fragment for the hub in the shared container without adding to the back
        // stack, so Back does not return here.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, CommunicationsFragment())
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops this fragment from holding the destroyed view and is the
        // signal the pending callbacks check.
        _binding = null
    }

    companion object {
        private const val ARG_SHOW_BACK_TO_HUB = "show_back_to_hub"

        /**
         * Storing the flag in the arguments Bundle lets it survive the fragment being recreated by
         * the system, unlike a constructor parameter.
         */
        fun newInstance(showBackToHub: Boolean = false): TeamMessagesFragment {
            return TeamMessagesFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SHOW_BACK_TO_HUB, showBackToHub)
                }
            }
        }
    }
}
