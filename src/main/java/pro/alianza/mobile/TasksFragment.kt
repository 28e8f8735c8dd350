/*
 * Shows a ranked list of action items in a swipe-to-refresh list and keeps it in step with the
 * server. refreshContent loads a bootstrap payload on a worker thread, picks which list to show,
 * and posts the result back to the UI thread. Removing an item calls the API and then reloads the
 * whole list, while opening an item hands its first non-blank path to MainActivity. onDestroyView
 * nulls the view binding, so every UI-thread callback checks it before touching views.
 */
package pro.alianza.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.FragmentTasksBinding

class TasksFragment : Fragment(), MobileRefreshable {
    private var _binding: FragmentTasksBinding? = null
    /**
     * Throws IllegalStateException if read while no view exists, that is before onCreateView or
     * after onDestroyView, so the background callbacks test _binding directly instead.
     */
    private val binding get() = checkNotNull(_binding)
    /**
     * Created in onViewCreated; refreshContent and the row callbacks assume it is already set when
     * they run.
     */
    private lateinit var adapter: ActionQueueAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTasksBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ActionQueueAdapter(
            onRemove = { removeAction(it) },
            onOpen = { openAction(it) },
        )
        binding.tasksRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.tasksRecycler.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { refreshContent() }
        // Loads on every view creation, so returning to this fragment from the back stack also
        // reloads the list.
        refreshContent()
    }

    override fun refreshContent() {
        // Built on the calling thread because requireContext throws once the fragment is detached;
        // the worker thread then uses only the store.
        val store = SessionStore(requireContext())
        thread {
            try {
                val bootstrap = MobileApiClient(store).fetchBootstrap()
                // Fallback chain: actionInbox if it has items, else topFiveActions, else tasks
                // converted by taskToAction. An empty inbox with three top actions shows those
                // three. Subcontractor and client accounts never see converted tasks and get an
                // empty list instead.
                val list = bootstrap.actionInbox.ifEmpty { bootstrap.topFiveActions }.ifEmpty {
                    if (store.isSubcontractor() || store.isClient()) emptyList() else bootstrap.tasks.map { taskToAction(it) }
                }
                // Network work runs on a background thread; views change only on the UI thread.
                // When the fragment is detached, activity is null and the update is skipped; it is
                // also skipped once the view is gone.
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    // Clears the spinner whether a swipe or removeAction started it.
                    binding.swipeRefresh.isRefreshing = false
                    binding.introText.text = if (store.isSubcontractor() || store.isClient()) {
                        "Open the items Fieldline needs from you. If this page is empty, nothing is pending on your assigned work."
                    } else {
                        "Work the ranked action queue first. Assigned work, manager requests, due items, messages, and escalation paths stay above general tasks."
                    }
                    adapter.submitList(list)
                    binding.emptyText.text =
                        if (store.isSubcontractor() || store.isClient()) "Nothing pending for your account right now." else "No assigned action items right now."
                    // The empty message is visible only when the submitted list has no items.
                    binding.emptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    (activity as? MainActivity)?.refreshMobileBadges()
                }
            } catch (ex: Exception) {
                activity?.runOnUiThread {
                    // Auth expiry goes to MainActivity even when the view is gone, because it
                    // concerns the whole session; other errors show text only while a view exists.
                    if (ex is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(ex.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        binding.swipeRefresh.isRefreshing = false
                        // The adapter keeps its previous list, so the error text appears alongside
                        // the old items.
                        binding.emptyText.visibility = View.VISIBLE
                        binding.emptyText.text = ex.message ?: "Could not load tasks."
                    }
                }
            }
        }
    }

    private fun removeAction(action: MobileActionItem) {
        // Items without an id cannot be removed on the server, so the tap does nothing.
        if (action.id.isBlank()) return
        val store = SessionStore(requireContext())
        binding.swipeRefresh.isRefreshing = true
        thread {
            try {
                // A blank type is sent as "Action".
                MobileApiClient(store).removeAction(action.id, action.type.ifBlank { "Action" }, action.title)
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    Snackbar.make(binding.root, "Removed. Next item moved up.", Snackbar.LENGTH_SHORT).show()
                    // Reloads instead of editing the adapter locally, so the next item comes from
                    // the server's ranking; refreshContent also clears the spinner set above.
                    refreshContent()
                }
            } catch (ex: Exception) {
                activity?.runOnUiThread {
                    // Uses null checks because the view may have been destroyed while the request
                    // ran.
                    _binding?.swipeRefresh?.isRefreshing = false
                    if (ex is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(ex.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        Snackbar.make(binding.root, ex.message ?: "Could not remove item.", Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun openAction(action: MobileActionItem) {
        // Checks path, deepLinkPath, targetPath and portalPath in that order; orEmpty gives an
        // empty string when all four are blank.
        val path =
            listOf(action.path, action.deepLinkPath, action.targetPath, action.portalPath).firstOrNull { it.isNotBlank() }.orEmpty()
        if (path.isBlank()) {
            // An item with no target triggers a reload instead of navigation.
            refreshContent()
        } else {
            (activity as? MainActivity)?.openPortalTab(path)
        }
    }

    /**
     * Priority "Urgent", dueAt "Fri" and blank notes give severity "critical" and reason "Urgent |
     * Due Fri"; a blank priority shows as "normal" in the reason and maps to "medium".
     */
    private fun taskToAction(task: TaskItem): MobileActionItem {
        val due = if (task.dueAt.isBlank()) "" else "Due ${task.dueAt}"
        return MobileActionItem(
            id = "task:${task.id}",
            severity =
                when (task.priority.lowercase()) {
                    "critical", "urgent" -> "critical"
                    "high" -> "high"
                    else -> "medium"
                },
            type = "Task",
            title = task.title,
            reason =
                listOf(task.priority.ifBlank { "normal" }, due, task.notes)
                    .filter { it.isNotBlank() }
                    .joinToString(" | "),
            due = due,
            money = null,
            path = taskPortalPath(task),
            targetPath = "",
            portalPath = "",
            deepLinkPath = "",
            deepLinkRoute = "",
            button = "Open",
        )
    }

    /**
     * Subcontractor and client accounts always get their portal root. Other accounts go to the
     * related record's page when relatedId is set and relatedType is known, otherwise to the task
     * list. For example, relatedType "job" with relatedId 42 gives "/portal/jobs/42".
     */
    private fun taskPortalPath(task: TaskItem): String {
        val store = SessionStore(requireContext())
        if (store.isSubcontractor()) return "/subportal"
        if (store.isClient()) return "/clientportal"
        val id = task.relatedId ?: return "/portal/tasks"
        return when (task.relatedType) {
            "job" -> "/portal/jobs/$id"
            "opportunity" -> "/portal/opportunities/$id"
            "bid_request" -> "/portal/bids/$id"
            "subcontractor" -> "/portal/subcontractors/$id"
            "procurement_lead" -> "/portal/scanner/$id"
            else -> "/portal/tasks"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not retained; pending worker callbacks then
        // see null and skip their view updates.
        _binding = null
    }
}
