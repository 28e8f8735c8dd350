/*
 * Shows the unread e-mail and message counts from one alerts request per refresh, and lets each
 * card lead to its own screen. refreshContent runs when the view is created, from Retry, and as
 * the MobileRefreshable override. Each call fetches on a worker thread and posts the result back
 * through runOnUiThread. A result that lands after onDestroyView has cleared _binding is dropped.
 * An expired session is handed to MainActivity instead of being shown here.
 */
package pro.alianza.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.FragmentCommunicationsBinding

/**
 * The owners' inbox hub: unread e-mail and message counts, each card opening its own screen.
 */
class CommunicationsFragment : Fragment(), MobileRefreshable {
    /**
     * Set only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, so every background callback checks _binding first.
     */
    private var _binding: FragmentCommunicationsBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCommunicationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both cards go through open, which swaps this fragment out instead of stacking the new
        // screen on top.
        binding.emailsCard.setOnClickListener { open(MailboxesFragment()) }
        binding.messagesCard.setOnClickListener { open(TeamMessagesFragment.newInstance(true)) }
        binding.retryButton.setOnClickListener { refreshContent() }
        refreshContent()
    }

    override fun refreshContent() {
        // Built on the main thread while the fragment is attached, because requireContext would
        // throw if it were called from the worker after a detach.
        val store = SessionStore(requireContext())
        // Retry is hidden while a load is running and comes back only through the error branch
        // below.
        binding.retryButton.visibility = View.GONE
        binding.statusText.text = "Checking the inbox..."
        thread {
            try {
                val payload = MobileApiClient(store).fetchAlerts()
                activity?.runOnUiThread {
                    // The view may have been destroyed while the request ran, and touching binding
                    // then would throw.
                    if (_binding == null) return@runOnUiThread
                    // The same counts MainActivity.refreshMobileBadges adds up for owners.
                    val emails = payload.metrics.unreadMailboxMessages
                    // The larger count is used, not the sum: 3 unread team messages and 5 direct
                    // updates give a badge of 5.
                    val messages = maxOf(payload.metrics.unreadTeamMessages, payload.metrics.unreadDirectUpdates)
                    showBadge(binding.emailsBadge, emails)
                    showBadge(binding.messagesBadge, messages)
                    // Either the local flag or configured=false from the server switches to the
                    // not-set-up text. A null mailboxSummary counts as set up, since null == false
                    // is false.
                    binding.statusText.text = if (!store.mailboxMonitoringReady() || payload.mailboxSummary?.configured == false) {
                        "Mailbox monitoring is not set up yet. $messages unread message(s)."
                    } else {
                        "$emails unread email(s) and $messages unread message(s)."
                    }
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    // Auth failures reach MainActivity even when this view is gone, because the
                    // activity handles them, not this view.
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(error.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        binding.statusText.text = error.message ?: "Could not load the inbox."
                        binding.retryButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * A zero count hides the badge; its text is still updated, so it is current if the badge shows
     * later.
     */
    private fun showBadge(badge: TextView, count: Int) {
        badge.text = count.toString()
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * The replace is not added to the back stack, so leaving a card's screen needs an explicit
     * replace back, as MailboxesFragment.goBack does.
     */
    private fun open(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets pending callbacks see that the view is gone, and it stops
        // the fragment holding the old view tree.
        _binding = null
    }
}
