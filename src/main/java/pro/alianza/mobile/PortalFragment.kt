/*
 * Shows the web portal inside a WebView after signing in with a portal session fetched from the
 * API. onViewCreated configures the WebView and its two clients, then calls refreshContent, which
 * goes through openRelativePath. That method either reloads the page already shown or, on a
 * background thread, requests a session, stores it as a cookie for the saved base URL and loads
 * the redirect path on the UI thread. File uploads from the page pass through pickerLauncher, with
 * fileChooserCallback holding the WebView's request until a result arrives. Late callbacks check
 * _binding because the view may already be destroyed.
 */
package pro.alianza.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.FragmentPortalBinding

class PortalFragment : Fragment(), MobileRefreshable {
    private var _binding: FragmentPortalBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why the asynchronous
     * callbacks test _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Becomes true only after the first successful portal load and gates the plain-reload shortcut
     * in openRelativePath.
     */
    private var initialized = false
    /**
     * Once this holds a non-blank path it is only ever replaced by another non-blank path, never
     * cleared, so every later refresh requests a new session instead of reloading.
     */
    private var targetRelativePath: String? = null
    /**
     * Holds at most one pending WebView upload request, and each request is answered exactly once:
     * with the picker result, with null when replaced, or with null in onDestroyView.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            fileChooserCallback?.onReceiveValue(uris?.toTypedArray() ?: emptyArray())
            fileChooserCallback = null
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPortalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A value of " jobs " becomes "jobs", while a missing or all-space argument becomes null.
        targetRelativePath = arguments?.getString(ARG_INITIAL_PATH)?.trim().orEmpty().ifBlank { null }

        binding.portalWebView.settings.javaScriptEnabled = true
        binding.portalWebView.settings.domStorageEnabled = true
        binding.portalWebView.settings.allowFileAccess = true
        binding.portalWebView.settings.allowContentAccess = true
        binding.portalWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The page can finish after the user left the tab and the view is gone.
                if (_binding == null) return
                binding.statusText.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                if (_binding == null) return
                binding.statusText.visibility = View.VISIBLE
                // Falls back to the fixed message when the error carries no description.
                binding.statusText.text = error?.description?.toString() ?: "Portal load failed."
            }
        }
        binding.portalWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (_binding == null) return
                binding.progressBar.progress = newProgress
                // The bar hides at 100 and shows again at any lower value, so each new load brings
                // it back.
                binding.progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                // Any earlier request still waiting is cancelled with null before the new one
                // takes its place.
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = filePathCallback
                pickerLauncher.launch("*/*")
                return true
            }
        }
        refreshContent()
    }

    override fun refreshContent() {
        // Passing reloadExisting as true lets a refresh reuse the loaded page when no target path
        // is set.
        openRelativePath(targetRelativePath, reloadExisting = true)
    }

    fun openRelativePath(path: String?, reloadExisting: Boolean = false) {
        // A null or blank path keeps the previous target, so openRelativePath(null) re-opens the
        // last requested path.
        path?.trim()?.takeIf { it.isNotBlank() }?.let { targetRelativePath = it }
        // Example: after a load with no target, url non-null and reloadExisting true, the page
        // just reloads; openRelativePath("jobs") sets a target and so always creates a new
        // session.
        if (initialized && binding.portalWebView.url != null && targetRelativePath == null && reloadExisting) {
            binding.statusText.visibility = View.GONE
            binding.portalWebView.reload()
            return
        }

        val store = SessionStore(requireContext())
        binding.statusText.visibility = View.VISIBLE
        binding.statusText.text = "Signing into the full portal..."
        // The network call runs off the main thread; every view change goes back through
        // runOnUiThread.
        thread {
            try {
                val payload = MobileApiClient(store).createPortalSession(targetRelativePath)
                val baseUrl = store.getBaseUrl()
                val secure = baseUrl.startsWith("https://")
                val cookieValue =
                    buildString {
                        append("${payload.cookieName}=${payload.sessionToken}; Path=/; SameSite=Lax")
                        if (secure) {
                            append("; Secure")
                        }
                    }
                CookieManager.getInstance().apply {
                    setAcceptCookie(true)
                    setCookie(baseUrl, cookieValue)
                    // Flushing writes the cookie to storage before loadUrl, so the first request
                    // already carries it.
                    flush()
                }
                // If the fragment is detached, activity is null and the result is dropped.
                activity?.runOnUiThread {
                    // The view may have been destroyed while the session was being created.
                    if (_binding == null) return@runOnUiThread
                    initialized = true
                    binding.statusText.visibility = View.GONE
                    // The base URL is joined directly to redirectPath, and normalizeBaseUrl has
                    // already removed one trailing slash from it.
                    binding.portalWebView.loadUrl("$baseUrl${payload.redirectPath}")
                }
            } catch (exc: Exception) {
                activity?.runOnUiThread {
                    // Expired authentication is passed to MainActivity even when the view is gone,
                    // while other errors are shown only if the view still exists.
                    if (exc is AuthExpiredException) {
                        (activity as? MainActivity)?.handleAuthFailure(exc.message ?: "Your session expired. Please sign in again.")
                    } else if (_binding != null) {
                        binding.statusText.visibility = View.VISIBLE
                        binding.statusText.text = exc.message ?: "Could not open the portal."
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Answers any open upload request with null so the page is not left waiting after the
        // WebView is gone.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
        _binding = null
    }

    companion object {
        private const val ARG_INITIAL_PATH = "initial_path"

        /**
         * A null or blank path puts nothing in the bundle, so onViewCreated reads null and no
         * target is set.
         */
        fun newInstance(initialPath: String? = null): PortalFragment {
            return PortalFragment().apply {
                arguments =
                    Bundle().apply {
                        if (!initialPath.isNullOrBlank()) {
                            putString(ARG_INITIAL_PATH, initialPath)
                        }
                    }
            }
        }
    }
}
