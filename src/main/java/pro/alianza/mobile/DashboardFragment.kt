/*
 * Loads the bootstrap payload on a worker thread and fills the dashboard from it. The dashboard
 * has a summary line, four metric cards chosen by the account's role, and a list of priority
 * actions that open portal paths. portalPath keeps the value from the last successful load for the
 * Open portal button. Loads start when the view is created, on pull-to-refresh, and through the
 * MobileRefreshable override, and their results are applied only while _binding is set. Navigation
 * goes through MainActivity: selectNavItem for the cards, openPortalTab for the button and the
 * rows.
 */
package pro.alianza.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.FragmentDashboardBinding

/**
 * The default tab: the role's four counts, its top priorities and the ways into the portal.
 */
class DashboardFragment : Fragment(), MobileRefreshable {
    private var _binding: FragmentDashboardBinding? = null
    private val binding get() = _binding!!
    /**
     * Null until the first bootstrap arrives, so a tap on Open portal before then passes null to
     * openPortalTab.
     */
    private var portalPath: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val store = SessionStore(requireContext())
        // A blank stored name falls back to "Owner", whatever the account's role.
        binding.welcomeText.text = "Welcome, ${store.getUserName().ifBlank { "Owner" }}"
        binding.swipeRefresh.setOnRefreshListener { refreshContent() }
        binding.openPortalButton.setOnClickListener { (activity as? MainActivity)?.openPortalTab(portalPath) }
        // Only owner accounts see this button. The click listener is set for every account, but a
        // GONE view takes no taps.
        binding.openHostingerButton.visibility = if (store.isOwnerAccount()) View.VISIBLE else View.GONE
        binding.openHostingerButton.setOnClickListener { (activity as? MainActivity)?.openHostinger() }
        refreshContent()
    }

    override fun refreshContent() {
        // Created before the thread starts, because requireContext must run while the fragment is
        // attached.
        val store = SessionStore(requireContext())
        thread {
            try {
                val bootstrap = MobileApiClient(store).fetchBootstrap()
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    // The spinner is stopped in both the success and the error branch, so a pull
                    // ends either way once the view exists.
                    binding.swipeRefresh.isRefreshing = false
                    portalPath = bootstrap.portalPath
                    showMetrics(store, bootstrap.roleView, bootstrap.metrics)
                    // When the server sends no top-five list, the first five inbox actions take
                    // its place. If both are empty, showPriorities adds its placeholder row.
                    showPriorities(bootstrap.topFiveActions.ifEmpty { bootstrap.actionInbox.take(5) })
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(error.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        // On failure only the summary line changes. The cards and priorities keep
                        // whatever the previous load put there.
                        binding.swipeRefresh.isRefreshing = false
                        binding.summaryText.text = error.message ?: "Could not load the dashboard."
                    }
                }
            }
        }
    }

    /**
     * Each card is (label, value, the tab it opens or null); a tab is named only where the role's
     * bottom menu holds it.
     */
    private fun showMetrics(store: SessionStore, roleView: String, metrics: DashboardMetrics) {
        // The role checks run in order, so an account for which both isSubcontractor and isClient
        // are true gets the subcontractor cards. Any other account gets the task-centred set.
        val cards = when {
            store.isSubcontractor() -> listOf(
                Triple("Available bid requests", "${metrics.availableBidRequests}", R.id.nav_projects),
                Triple("Submitted bids", "${metrics.submittedBids}", R.id.nav_projects),
                Triple("Active jobs", "${metrics.activeJobs}", R.id.nav_jobs),
                Triple("Unread updates", "${metrics.unreadDirectUpdates}", null),
            )
            store.isClient() -> listOf(
                Triple("Shared projects", "${metrics.sharedProjects}", null),
                Triple("Open document requests", "${metrics.openDocumentRequests}", null),
                Triple("Open invoices", "${metrics.openInvoices}", null),
                Triple("Unread messages", "${metrics.unreadTeamMessages}", R.id.nav_mail),
            )
            else -> listOf(
                Triple("Open tasks (${metrics.overdueTasks} overdue)", "${metrics.openTasks}", R.id.nav_tasks),
                Triple("Open opportunities (${metrics.dueSoonOpportunities} due soon)", "${metrics.openOpportunities}", null),
                Triple("Active jobs", "${metrics.activeJobs}", R.id.nav_jobs),
                Triple("Unpaid invoices", "${metrics.unpaidInvoices}", null),
            )
        }
        // Example: roleView "site_lead" with the default cards reads "Site lead view: open tasks,
        // open opportunities, active jobs, unpaid invoices."; substringBefore(" (") drops the
        // overdue and due-soon suffixes before lowercasing.
        binding.summaryText.text = roleView.replace('_', ' ').replaceFirstChar { it.uppercase() } + " view: " +
            cards.joinToString(", ") { it.first.substringBefore(" (").lowercase() } + "."
        // Each entry holds (card, label view, value view) for one slot, in screen order.
        val views = listOf(
            Triple(binding.metricOneCard, binding.metricOneLabel, binding.metricOneValue),
            Triple(binding.metricTwoCard, binding.metricTwoLabel, binding.metricTwoValue),
            Triple(binding.metricThreeCard, binding.metricThreeLabel, binding.metricThreeValue),
            Triple(binding.metricFourCard, binding.metricFourLabel, binding.metricFourValue),
        )
        // zip stops at the shorter list. Every branch above yields exactly four cards, so all four
        // slots are filled on each load.
        views.zip(cards).forEach { (view, card) ->
            view.second.text = card.first
            view.third.text = card.second
            val navId = card.third
            // A card may still hold a listener from an earlier load. setOnClickListener(null)
            // leaves the view clickable, so clickable is also switched off.
            if (navId == null) {
                view.first.setOnClickListener(null)
                view.first.isClickable = false
            } else {
                // navId is a non-null local here, so the lambda captures a plain Int.
                view.first.setOnClickListener { (activity as? MainActivity)?.selectNavItem(navId) }
            }
        }
    }

    private fun showPriorities(actions: List<MobileActionItem>) {
        binding.prioritiesTitle.text = "Top priorities"
        // Rows from the previous load are removed first, so refreshes replace the list instead of
        // appending to it.
        binding.prioritiesContainer.removeAllViews()
        // The placeholder is built with a null path, so it gets no click listener.
        if (actions.isEmpty()) {
            binding.prioritiesContainer.addView(priorityRow("Nothing is pending right now.", null))
        }
        actions.forEach { action ->
            // The same path choice as the action queue: the first non-blank path wins.
            val path = listOf(action.path, action.deepLinkPath, action.targetPath, action.portalPath).firstOrNull { it.isNotBlank() }
            // Blank parts are filtered out, so a missing reason leaves no trailing newline.
            val text = listOf(action.title, action.reason).filter { it.isNotBlank() }.joinToString("\n")
            binding.prioritiesContainer.addView(priorityRow(text, path))
        }
    }

    private fun priorityRow(text: String, path: String?): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(requireContext(), R.color.navy))
            // These are raw pixel values, not dp, so the spacing changes with screen density.
            setPadding(0, 12, 0, 12)
            if (path != null) {
                setOnClickListener { (activity as? MainActivity)?.openPortalTab(path) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
