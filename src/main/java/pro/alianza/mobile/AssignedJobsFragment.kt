/*
 * Lists the signed-in user's assigned jobs and lets them send field proof for a job: a note alone,
 * or a note with a picked file, stamped with a capture time and the last known location.
 * refreshContent runs on a worker thread, first resending queued drafts under a shared lock, then
 * fetching jobs and posting the result to the UI thread only if the view still exists. A proof
 * goes from openJob to showJobUpdateDialog, then either straight to sendJobUpdate or through the
 * file picker, whose callback calls sendJobUpdate. A failed send is queued in SessionStore for the
 * next refresh, and an expired session is passed to MainActivity.handleAuthFailure.
 */
package pro.alianza.mobile

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.FragmentAssignedJobsBinding

/**
 * refreshContent serves MobileRefreshable and also runs on first view creation, on swipe and after
 * every successful send.
 */
class AssignedJobsFragment : Fragment(), MobileRefreshable {
    private var _binding: FragmentAssignedJobsBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so worker-thread callbacks check _binding
     * before touching the view.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: JobAdapter
    /**
     * Carries the job, note, type and metadata from the Attach File press to the picker result,
     * and is saved in the instance state in between.
     */
    private var pendingProofRequest: PendingProofRequest? = null
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment starts; the result may arrive after recreation.
     */
    private val proofFilePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val pending = pendingProofRequest ?: return@registerForActivityResult
        // Cleared before anything else, so a cancelled pick or a later result cannot reuse the
        // same request.
        pendingProofRequest = null
        if (uri == null) {
            _binding?.root?.let { Snackbar.make(it, "No proof file selected.", Snackbar.LENGTH_SHORT).show() }
            return@registerForActivityResult
        }
        try {
            // Asks to keep read access to the document, because a failed send stores this URI as a
            // string and a later refresh reads the file again.
            requireContext().contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (_: Exception) {
            // Persisting read access is optional; the upload proceeds either way.
        }
        // The time and coordinates are the ones taken when Attach File was pressed, not when the
        // file was chosen.
        sendJobUpdate(
            pending.job,
            pending.note,
            pending.proofType,
            uri,
            pending.capturedAt,
            pending.latitude,
            pending.longitude
        )
    }

    /**
     * The picker can outlive this fragment, as on a rotation: the pending request is saved with the
     * fragment's state, so the picked file still finds its job.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null when no request was saved, which leaves nothing pending.
        pendingProofRequest = savedInstanceState?.getSerializable(STATE_PENDING_PROOF) as? PendingProofRequest
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only while a picker result is still awaited.
        pendingProofRequest?.let { outState.putSerializable(STATE_PENDING_PROOF, it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAssignedJobsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh adapter is made for each view, since the previous view's RecyclerView is gone.
        adapter = JobAdapter { openJob(it) }
        binding.jobsRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.jobsRecycler.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { refreshContent() }
        binding.openPortalButton.setOnClickListener {
            (activity as? MainActivity)?.openPortalTab()
        }
        refreshContent()
    }

    override fun refreshContent() {
        // Context and store are taken on the main thread because requireContext throws once the
        // fragment is detached, which can happen while the worker runs.
        val appContext = requireContext().applicationContext
        val store = SessionStore(appContext)
        thread {
            try {
                val api = MobileApiClient(store)
                // Queued drafts are sent before the fetch, so the returned count can be reported
                // and the job list reflects them.
                val syncedCount = synchronized(pendingProofsLock) { flushPendingProofs(appContext, store, api) }
                // An AuthExpiredException from the flush skips this fetch and goes straight to the
                // catch block.
                val bootstrap = api.fetchBootstrap()
                // If the fragment has left its activity, or its view is gone, the result is dropped.
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    binding.swipeRefresh.isRefreshing = false
                    adapter.submitList(bootstrap.jobs)
                    binding.emptyText.visibility = if (bootstrap.jobs.isEmpty()) View.VISIBLE else View.GONE
                    // Read after the flush, so it counts only drafts that failed again or were
                    // queued meanwhile.
                    val pendingCount = store.pendingFieldProofCount()
                    binding.emptyText.text = if (bootstrap.jobs.isEmpty()) "No assigned jobs are available yet." else ""
                    // A sync message wins over a waiting message; for example 1 synced shows "1
                    // queued field proof item synced." and 3 show "items".
                    if (syncedCount > 0) {
                        Snackbar.make(binding.root, "$syncedCount queued field proof item${if (syncedCount == 1) "" else "s"} synced.", Snackbar.LENGTH_SHORT).show()
                    } else if (pendingCount > 0) {
                        Snackbar.make(binding.root, "$pendingCount field proof item${if (pendingCount == 1) "" else "s"} waiting to sync.", Snackbar.LENGTH_LONG).show()
                    }
                }
            } catch (error: Exception) {
                activity?.runOnUiThread {
                    // Auth expiry is handed to the activity even when the view is gone; other
                    // errors are shown only while the view exists.
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(error.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        binding.swipeRefresh.isRefreshing = false
                        binding.emptyText.visibility = View.VISIBLE
                        binding.emptyText.text = error.message ?: "Could not load assigned jobs."
                    }
                }
            }
        }
    }

    private fun openJob(job: JobItem) {
        val isSubcontractor = SessionStore(requireContext()).isSubcontractor()
        // Subcontractors open the general subportal job list; others open the job's own page, so
        // job id 42 gives "/portal/jobs/42".
        val fallback = if (isSubcontractor) "/subportal/jobs" else "/portal/jobs/${job.id}"
        // Blank parts are dropped before joining, so a name and email with no phone give "name |
        // email".
        val contact = listOf(job.primaryContact, job.primaryContactPhone, job.primaryContactEmail)
            .filter { it.isNotBlank() }
            .joinToString(" | ")
        // Every line has a fallback except the end date, which becomes null when blank and is
        // removed by the filter.
        val body = listOf(
            job.status.ifBlank { "active" },
            listOf(job.city, job.state).filter { it.isNotBlank() }.joinToString(", ").ifBlank { "Location not set" },
            contact.ifBlank { "Primary contact not set" },
            job.endDate.takeIf { it.isNotBlank() }?.let { "Ends $it" },
            job.paymentStatus.ifBlank { "Payment status not set" }
        ).filter { !it.isNullOrBlank() }.joinToString("\n")
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(job.title)
            .setMessage(body)
            .setNegativeButton("Close", null)
            .setNeutralButton("Send Proof") { _, _ ->
                showJobUpdateDialog(job)
            }
            .setPositiveButton("Open") { _, _ ->
                (activity as? MainActivity)?.openPortalTab(fallback)
            }
            .show()
    }

    private fun showJobUpdateDialog(job: JobItem) {
        // The chosen string is sent unchanged as the proof type.
        val types = listOf(
            "field update",
            "completion photo",
            "completion note",
            "site photo",
            "issue/blocker",
            "client signoff",
            "arrival/check in",
            "departure/check out"
        )
        val spinner = Spinner(requireContext())
        spinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            types
        )
        // Defaults to "field update".
        spinner.setSelection(0)
        val note = EditText(requireContext()).apply {
            hint = "Completion proof, blocker, site note, signoff, or field update"
            minLines = 3
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            // Padding values are raw pixels, not dp.
            setPadding(32, 16, 32, 16)
        }
        val queueStatus = TextView(requireContext()).apply {
            val pending = SessionStore(requireContext()).pendingFieldProofCount()
            text = if (pending > 0) {
                "$pending saved proof item${if (pending == 1) "" else "s"} will retry on refresh."
            } else {
                "Attach a file/photo or send a note-only proof."
            }
            setTextColor(ContextCompat.getColor(requireContext(), R.color.navy))
            textSize = 12f
            setPadding(0, 6, 0, 0)
        }
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 8, 24, 0)
            addView(spinner)
            addView(note)
            addView(queueStatus)
        }
        // The empty button listeners still matter: without a label and listener the builder
        // creates no button, and getButton would return null.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Send Field Proof")
            .setMessage(job.title)
            .setView(content)
            .setNegativeButton("Cancel", null)
            .setNeutralButton("Attach File") { _, _ -> }
            .setPositiveButton("Send Note") { _, _ -> }
            .create()
        // Buttons are rebound after showing so the dialog stays open when validation fails.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Send Note requires a non-blank trimmed note, while Attach File accepts an empty
                // one.
                val value = note.text?.toString()?.trim().orEmpty()
                if (value.isBlank()) {
                    Snackbar.make(binding.root, "Add proof notes first.", Snackbar.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // Time and location are read before dismissing, while the fragment is certainly
                // attached.
                val proofMetadata = proofMetadata()
                dialog.dismiss()
                sendJobUpdate(
                    job,
                    value,
                    spinner.selectedItem.toString(),
                    null,
                    proofMetadata.capturedAt,
                    proofMetadata.latitude,
                    proofMetadata.longitude
                )
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                val proofMetadata = proofMetadata()
                // Stored before launching so that a recreation during the pick keeps the request.
                pendingProofRequest = PendingProofRequest(
                    job = job,
                    proofType = spinner.selectedItem.toString(),
                    note = note.text?.toString()?.trim().orEmpty(),
                    capturedAt = proofMetadata.capturedAt,
                    latitude = proofMetadata.latitude,
                    longitude = proofMetadata.longitude
                )
                dialog.dismiss()
                // These MIME types limit which documents the picker offers.
                proofFilePicker.launch(
                    arrayOf(
                        "image/*",
                        "application/pdf",
                        "text/*",
                        "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    )
                )
            }
        }
        dialog.show()
    }

    private fun sendJobUpdate(
        job: JobItem,
        notes: String,
        proofType: String,
        fileUri: Uri?,
        capturedAt: String,
        latitude: Double?,
        longitude: Double?
    ) {
        // Captured on the main thread for the same reason as in refreshContent.
        val appContext = requireContext().applicationContext
        val store = SessionStore(appContext)
        thread {
            try {
                MobileApiClient(store).submitFieldProof(
                    appContext,
                    job.id,
                    proofType,
                    notes,
                    fileUri,
                    capturedAt,
                    latitude,
                    longitude
                )
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    Snackbar.make(binding.root, "Field proof sent.", Snackbar.LENGTH_SHORT).show()
                    // Refreshing after a send also resends any older queued drafts and updates the
                    // list.
                    refreshContent()
                }
            } catch (error: Exception) {
                // Any non-auth failure queues the proof for a later refresh, here on the worker
                // thread, so it is kept when the fragment has left its activity. An expired session
                // is not queued.
                if (error !is AuthExpiredException) {
                    // The draft keeps the file URI as a string, empty for a note-only proof, and
                    // ends with the time it was queued.
                    synchronized(pendingProofsLock) {
                        store.enqueueFieldProof(
                            FieldProofDraft(
                                UUID.randomUUID().toString(),
                                job.id,
                                job.title,
                                proofType,
                                notes,
                                fileUri?.toString().orEmpty(),
                                capturedAt,
                                latitude,
                                longitude,
                                capturedAtNow()
                            )
                        )
                    }
                }
                activity?.runOnUiThread {
                    if (error is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(error.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        // Shown only when the view still exists; the draft is already stored
                        // either way.
                        Snackbar.make(binding.root, "Saved offline. It will sync on the next refresh.", Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun flushPendingProofs(appContext: Context, store: SessionStore, api: MobileApiClient): Int {
        // A snapshot of the queue; the lock keeps new drafts from being added while it is
        // processed.
        val drafts = store.pendingFieldProofs()
        if (drafts.isEmpty()) return 0
        var synced = 0
        val remaining = mutableListOf<FieldProofDraft>()
        drafts.forEach { draft ->
            try {
                // A blank stored URI means a note-only proof, so null is sent instead of a file.
                api.submitFieldProof(
                    appContext,
                    draft.jobId,
                    draft.proofType,
                    draft.note,
                    draft.fileUri.takeIf { it.isNotBlank() }?.let(Uri::parse),
                    draft.capturedAt,
                    draft.latitude,
                    draft.longitude
                )
                synced += 1
            } catch (error: Exception) {
                // An expired session ends the whole flush and propagates to refreshContent, which
                // passes it to MainActivity.
                if (error is AuthExpiredException) throw error
                remaining.add(draft)
            }
        }
        // The queue is rewritten only when something changed: with 3 drafts and 1 failure, 1 draft
        // remains; if all 3 fail, nothing is written.
        if (synced > 0 || remaining.size != drafts.size) {
            store.replacePendingFieldProofs(remaining)
        }
        return synced
    }

    private fun proofMetadata(): ProofMetadata {
        // Null when permission is missing or no fix is known; coordinates are then sent as null.
        val location = lastKnownLocation()
        return ProofMetadata(
            capturedAt = capturedAtNow(),
            latitude = location?.latitude,
            longitude = location?.longitude
        )
    }

    private fun capturedAtNow(): String {
        // Local time with no zone offset; Locale.US keeps the digits ASCII whatever the device
        // locale.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
    }

    @Suppress("MissingPermission")
    private fun lastKnownLocation(): Location? {
        // Returns null once the fragment is detached, rather than throwing.
        val context = context ?: return null
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Either fine or coarse permission is enough to read cached fixes.
        if (!fine && !coarse) return null
        return try {
            val locationManager = context.getSystemService(LocationManager::class.java)
            // Takes the newer of the GPS and network fixes by timestamp; a provider that throws or
            // has no fix is skipped, and with neither the result is null.
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .mapNotNull { provider -> runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull() }
                .maxByOrNull { location -> location.time }
        } catch (_: Exception) {
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; later worker-thread callbacks see null and skip their UI
        // updates.
        _binding = null
    }

    /**
     * Serializable so putSerializable can store it in the Bundle; every field, JobItem included,
     * must serialize for that to succeed.
     */
    private data class PendingProofRequest(
        val job: JobItem,
        val note: String,
        val proofType: String,
        val capturedAt: String,
        val latitude: Double?,
        val longitude: Double?
    ) : java.io.Serializable

    private companion object {
        const val STATE_PENDING_PROOF = "pending_proof_request"

        /**
         * Held by each flush and each enqueue, so a flush neither overwrites a draft queued meanwhile
         * nor sends the drafts that another flush is sending.
         */
        val pendingProofsLock = Any()
    }

    /**
     * Groups the three values taken at one moment; unlike PendingProofRequest it is never saved in
     * the state.
     */
    private data class ProofMetadata(
        val capturedAt: String,
        val latitude: Double?,
        val longitude: Double?
    )
}
