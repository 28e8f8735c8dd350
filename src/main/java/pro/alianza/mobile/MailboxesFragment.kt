/*
 * Browses mail at three levels: the list of monitored mailboxes, the messages of one mailbox, and
 * a dialog with one message's detail. openMailbox is the shared state: refreshContent, goBack and
 * markAllRead all branch on it, so it must be set before refreshContent runs. Every network call
 * goes through callApi, which runs the request on its own thread and delivers the result on the UI
 * thread. Opening an unseen message marks it read, reloads the current list and asks MainActivity
 * to refresh its badges. Back at the top level replaces this screen with CommunicationsFragment.
 */
package pro.alianza.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.DialogMailboxMessageBinding
import pro.alianza.mobile.databinding.FragmentMailboxesBinding

/**
 * Monitored mailboxes, then one mailbox's messages, then one message in a dialog. The recycler
 * shows the list that openMailbox selects: all mailboxes when it is null.
 */
class MailboxesFragment : Fragment(), MobileRefreshable {
    private var _binding: FragmentMailboxesBinding? = null
    private val binding get() = _binding!!
    /**
     * Both adapters are created once for each view. refreshContent switches the recycler between
     * them instead of rebuilding either one.
     */
    private lateinit var mailboxAdapter: MailboxAdapter
    private lateinit var messageAdapter: MailboxMessageAdapter
    /**
     * Changing this without calling refreshContent leaves the recycler and the buttons showing the
     * previous level.
     */
    private var openMailbox: MailboxItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMailboxesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mailboxAdapter = MailboxAdapter { openMailbox(it) }
        messageAdapter = MailboxMessageAdapter { openMessage(it) }
        binding.mailRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.backButton.setOnClickListener { goBack() }
        binding.markAllReadButton.setOnClickListener { markAllRead() }
        binding.retryButton.setOnClickListener { refreshContent() }
        binding.swipeRefresh.setOnRefreshListener { refreshContent() }
        refreshContent()
    }

    override fun refreshContent() {
        // Captured once, so the callback can compare it with openMailbox when the result arrives.
        val mailbox = openMailbox
        binding.retryButton.visibility = View.GONE
        // Marking all as read only makes sense inside one mailbox, so the button is hidden at the
        // list level.
        binding.markAllReadButton.visibility = if (mailbox == null) View.GONE else View.VISIBLE
        if (mailbox == null) {
            callApi({ it.fetchEmailSummary() }) { summary ->
                // A load that lands after the user moved on to a mailbox is dropped.
                if (openMailbox != null) return@callApi
                binding.mailRecycler.adapter = mailboxAdapter
                mailboxAdapter.submitList(summary.mailboxes)
                binding.statusText.text = if (summary.configured) {
                    "${summary.totalUnread} unread email(s). Checked ${summary.checkedAt.ifBlank { "just now" }}."
                } else {
                    "Mailbox monitoring is not configured."
                }
            }
        } else {
            callApi({ it.fetchMailboxMessages(mailbox.key) }) { payload ->
                if (openMailbox != mailbox) return@callApi
                binding.mailRecycler.adapter = messageAdapter
                messageAdapter.submitList(payload.messages)
                // The server's label wins, and a blank one falls back to the label from the list
                // row; for example, "Sales: 4 unread."
                binding.statusText.text = "${payload.mailbox.label.ifBlank { mailbox.label }}: ${payload.mailbox.unseen} unread."
            }
        }
    }

    private fun openMailbox(mailbox: MailboxItem) {
        openMailbox = mailbox
        // Shown only until the message list loads or an error replaces it.
        binding.statusText.text = "Opening ${mailbox.label}..."
        refreshContent()
    }

    private fun openMessage(message: MailboxMessageItem) {
        // A row without its own mailbox key borrows the open mailbox's key; if there is neither,
        // an empty key is sent.
        val key = message.mailboxKey.ifBlank { openMailbox?.key.orEmpty() }
        callApi({ it.fetchMailboxMessage(key, message.uid) }) { detail ->
            showMessage(detail)
            // Only unseen messages trigger the mark-read call, and it starts after the detail has
            // loaded and the dialog is shown. On success the current list and the app badges are
            // reloaded.
            if (message.unseen) {
                callApi({ it.markMailboxMessageRead(key, message.uid) }) {
                    refreshContent()
                    (activity as? MainActivity)?.refreshMobileBadges()
                }
            }
        }
    }

    private fun showMessage(detail: MailboxMessageDetail) {
        // Inflated without a parent, because the dialog provides the container.
        val dialogBinding = DialogMailboxMessageBinding.inflate(layoutInflater)
        dialogBinding.subjectText.text = detail.subject.ifBlank { "(no subject)" }
        dialogBinding.fromText.text = "From: ${detail.from}"
        // The Cc line is appended only when the message has one.
        dialogBinding.toText.text = "To: ${detail.to}" + if (detail.cc.isBlank()) "" else "\nCc: ${detail.cc}"
        dialogBinding.dateText.text = detail.date.ifBlank { "Unknown date" }
        dialogBinding.attachmentsText.text = if (detail.attachments.isEmpty()) {
            "Attachments: none"
        } else {
            "Attachments:\n" + detail.attachments.joinToString("\n") { "${it.filename} (${it.contentType}, ${it.size} bytes)" }
        }
        // When the plain-text body is blank, the preview is shown instead.
        dialogBinding.bodyText.text = detail.bodyText.ifBlank { detail.preview }
        MaterialAlertDialogBuilder(requireContext())
            .setView(dialogBinding.root)
            .setPositiveButton("Close", null)
            .show()
    }

    private fun markAllRead() {
        // At the list level, where the button is hidden anyway, this returns without doing
        // anything.
        val key = openMailbox?.key ?: return
        // Disabled so repeated taps cannot start a second call. Both onDone and the error path in
        // callApi turn it back on.
        binding.markAllReadButton.isEnabled = false
        callApi({ it.markMailboxReadAll(key) }) { changed ->
            binding.markAllReadButton.isEnabled = true
            // changed is whatever count the server returns for this call, shown as it is.
            Snackbar.make(binding.root, "Marked $changed message(s) read.", Snackbar.LENGTH_SHORT).show()
            refreshContent()
            (activity as? MainActivity)?.refreshMobileBadges()
        }
    }

    private fun goBack() {
        // Back first leaves an open mailbox and returns to the mailbox list; only at the top level
        // does it leave this screen.
        if (openMailbox != null) {
            openMailbox = null
            refreshContent()
            return
        }
        // No back stack entry is added, so CommunicationsFragment is rebuilt and loads its counts
        // again.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, CommunicationsFragment())
            .commit()
    }

    /**
     * Runs one API call off the main thread and hands its result to onDone on the UI thread while
     * the view exists. An expired session goes to MainActivity; other errors show with Retry.
     */
    private fun <T> callApi(call: (MobileApiClient) -> T, onDone: (T) -> Unit) {
        // Each call gets its own SessionStore and client. The store is created on the main thread
        // while the fragment is attached.
        val store = SessionStore(requireContext())
        thread {
            try {
                val result = call(MobileApiClient(store))
                activity?.runOnUiThread {
                    // Results that arrive after onDestroyView are thrown away, so onDone runs only
                    // while the binding exists.
                    if (_binding == null) return@runOnUiThread
                    binding.swipeRefresh.isRefreshing = false
                    onDone(result)
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(error.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        binding.swipeRefresh.isRefreshing = false
                        // Turned back on here because markAllRead disabled it, and its onDone will
                        // not run after a failure.
                        binding.markAllReadButton.isEnabled = true
                        // The fallback text names mailboxes even when a message or mark-read call
                        // fails.
                        binding.statusText.text = error.message ?: "Could not load the mailboxes."
                        binding.retryButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
