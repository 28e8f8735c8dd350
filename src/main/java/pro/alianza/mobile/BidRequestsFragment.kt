package pro.alianza.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.FragmentBidRequestsBinding

/**
 * Shows the bid requests for the current session and lets the user open one in the portal tab.
 * refreshContent fetches the bootstrap payload on a worker thread and hands its bidRequests to
 * BidRequestAdapter on the UI thread; both view setup and swipe-to-refresh call it. Tapping a row
 * opens a summary dialog whose Open button asks MainActivity for a portal path chosen by the
 * session's role.
 */
class BidRequestsFragment : Fragment(), MobileRefreshable {
    private var _binding: FragmentBidRequestsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; callbacks that can run later check
     * _binding for null first.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: BidRequestAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBidRequestsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = BidRequestAdapter { openBidRequest(it) }
        binding.bidRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.bidRecycler.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { refreshContent() }
        binding.openPortalButton.setOnClickListener {
            (activity as? MainActivity)?.openPortalTab()
        }
        refreshContent()
    }

    override fun refreshContent() {
        // Built before the thread starts, while requireContext can still be called; the worker
        // uses only this store.
        val sessionStore = SessionStore(requireContext())
        // Load on a background thread, then update the list on the UI thread.
        thread {
            try {
                val payload = MobileApiClient(sessionStore).fetchBootstrap()
                // Skipped if the fragment no longer has an activity or its view is gone.
                activity?.runOnUiThread {
                    // The view may have been destroyed while the request ran, and reading binding
                    // then would throw on the null _binding.
                    if (_binding == null) return@runOnUiThread
                    binding.swipeRefresh.isRefreshing = false
                    adapter.submitList(payload.bidRequests)
                    binding.emptyText.visibility = if (payload.bidRequests.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    // An expired session goes to MainActivity even when the view is gone; other
                    // failures reuse emptyText to show the error message.
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(
                            error.message ?: "Your session expired. Please sign in again."
                        )
                    } else if (_binding != null) {
                        binding.swipeRefresh.isRefreshing = false
                        binding.emptyText.visibility = View.VISIBLE
                        binding.emptyText.text = error.message ?: "Could not load available bid requests."
                    }
                }
            }
        }
    }

    private fun openBidRequest(bid: BidRequestItem) {
        val isSubcontractor = SessionStore(requireContext()).isSubcontractor()
        // For subcontractors the bid id is not used; for other roles, id 42 gives
        // "/portal/bids/42".
        val path = if (isSubcontractor) "/subportal/available" else "/portal/bids/${bid.id}"
        val location = listOf(bid.city, bid.state).filter(String::isNotBlank).joinToString(", ")
        // Each field gets its own line and nothing is filtered, since every part already has
        // fallback text.
        val message = listOf(
            bid.category.ifBlank { "General" },
            location.ifBlank { "Location not set" },
            if (bid.dueAt.isBlank()) "No due date" else "Due ${bid.dueAt}",
            bid.status.ifBlank { "open" },
            bid.assignmentNotes.ifBlank { "No assignment notes yet." }
        ).joinToString("\n")

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(bid.title)
            .setMessage(message)
            .setNegativeButton("Close", null)
            .setPositiveButton("Open") { _, _ ->
                (activity as? MainActivity)?.openPortalTab(path)
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets pending UI-thread callbacks see that the view is gone.
        _binding = null
    }
}
