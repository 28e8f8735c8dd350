package pro.alianza.mobile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import kotlin.concurrent.thread
import pro.alianza.mobile.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var store: SessionStore
    private var pendingPortalPath: String? = null
    private var nativeNavigationHandled = false
    companion object {
        const val EXTRA_OPEN_PORTAL_PATH = "pro.alianza.mobile.OPEN_PORTAL_PATH"
        private const val REQUEST_POST_NOTIFICATIONS = 2401
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = SessionStore(this)
        if (!store.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        NotificationHelper.ensureChannel(this)
        requestNotificationPermissionIfNeeded()
        FirebasePushManager.refreshAndRegisterAfterAppOpen(this)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupBottomNav()
        handleIntentNavigation(intent)
        if (savedInstanceState == null && !nativeNavigationHandled) {
            binding.bottomNavigation.selectedItemId = if (pendingPortalPath.isNullOrBlank()) R.id.nav_dashboard else R.id.nav_portal
        }
    }

    private fun requestNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            REQUEST_POST_NOTIFICATIONS
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntentNavigation(intent)
    }

    override fun onResume() {
        super.onResume()
        if (this::store.isInitialized && !store.isLoggedIn()) {
            redirectToLogin()
            return
        }
        FirebasePushManager.refreshAndRegisterAfterAppOpen(this)
        if (this::binding.isInitialized) {
            refreshMobileBadges()
        }
    }


    fun handleAuthFailure(message: String = "Your session expired. Please sign in again.") {
        if (this::store.isInitialized) {
            store.clear()
        }
        redirectToLogin(message)
    }
    private fun setupToolbar() {
        binding.toolbar.title = ""
        binding.toolbar.subtitle = ""
        binding.toolbarSubtitleText.text = "Android ${BuildConfig.VERSION_NAME}"
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.main_menu)
        binding.toolbar.overflowIcon?.setTint(ContextCompat.getColor(this, R.color.white))
        binding.toolbar.menu.findItem(R.id.action_refresh)?.icon?.setTint(ContextCompat.getColor(this, R.color.white))
        binding.toolbar.menu.findItem(R.id.action_hostinger)?.isVisible = store.isOwnerAccount()
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_refresh -> {
                    (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? MobileRefreshable)?.refreshContent()
                    true
                }
                R.id.action_hostinger -> {
                    openHostinger()
                    true
                }
                R.id.action_logout -> {
                    logout()
                    true
                }
                else -> false
            }
        }
    }

    private fun setupBottomNav() {
        binding.bottomNavigation.menu.clear()
        binding.bottomNavigation.inflateMenu(if (store.isSubcontractor()) R.menu.bottom_nav_subcontractor_menu else R.menu.bottom_nav_admin_menu)
        binding.bottomNavigation.menu.findItem(R.id.nav_mail)?.title = getString(if (store.isOwnerAccount()) R.string.inbox else R.string.messages)
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            val fragment: Fragment = when (item.itemId) {
                R.id.nav_projects -> BidRequestsFragment()
                R.id.nav_jobs -> AssignedJobsFragment()
                R.id.nav_tasks -> TasksFragment()
                R.id.nav_mail -> if (store.isOwnerAccount()) CommunicationsFragment() else TeamMessagesFragment()
                R.id.nav_portal -> PortalFragment.newInstance(pendingPortalPath)
                else -> DashboardFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
            true
        }
        refreshMobileBadges()
    }

    fun openPortalTab(path: String? = null) {
        if (!path.isNullOrBlank()) {
            pendingPortalPath = path
            val active = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PortalFragment
            if (binding.bottomNavigation.selectedItemId == R.id.nav_portal && active != null) {
                active.openRelativePath(path)
                return
            }
        }
        binding.bottomNavigation.selectedItemId = R.id.nav_portal
    }

    fun selectNavItem(itemId: Int) {
        binding.bottomNavigation.selectedItemId = itemId
    }

    fun refreshMobileBadges() {
        if (!this::binding.isInitialized || !this::store.isInitialized || !store.isLoggedIn()) return
        if (binding.bottomNavigation.menu.findItem(R.id.nav_mail) == null) return

        thread {
            try {
                val payload = MobileApiClient(store).fetchAlerts()
                val messageCount = if (store.isOwnerAccount()) {
                    payload.metrics.unreadMailboxMessages + maxOf(payload.metrics.unreadTeamMessages, payload.metrics.unreadDirectUpdates)
                } else {
                    maxOf(payload.metrics.unreadTeamMessages, payload.metrics.unreadDirectUpdates)
                }
                runOnUiThread {
                    setNavBadge(R.id.nav_mail, messageCount)
                }
            } catch (error: Exception) {
                if (error is AuthExpiredException) {
                    runOnUiThread {
                        handleAuthFailure(error.message ?: "Your session expired. Please sign in again.")
                    }
                }
            }
        }
    }

    private fun setNavBadge(itemId: Int, count: Int) {
        if (count > 0) {
            val badge = binding.bottomNavigation.getOrCreateBadge(itemId)
            badge.isVisible = true
            badge.number = count
            badge.maxCharacterCount = 3
        } else {
            binding.bottomNavigation.removeBadge(itemId)
        }
    }

    private fun messagePathForCurrentUser(): String = when {
        store.isSubcontractor() -> "/subportal/messages"
        store.isClient() -> "/clientportal/messages"
        else -> "/portal/messages"
    }

    fun openHostinger() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://hpanel.hostinger.com/websites/portal.example")))
    }

    private fun handleIntentNavigation(intent: Intent?) {
        val data = intent?.data
        // The explicit extra takes precedence over any path carried in the intent data.
        val routed = intent?.getStringExtra(EXTRA_OPEN_PORTAL_PATH)
            ?: data?.getQueryParameter("path")
            ?: data?.getQueryParameter("portal_path")
            ?: intent?.data?.path

        val cleanPath = (routed ?: "").trim()
        if (cleanPath.isBlank()) return
        intent?.removeExtra(EXTRA_OPEN_PORTAL_PATH)
        if (openNativePath(cleanPath)) return
        pendingPortalPath = cleanPath
        if (this::binding.isInitialized) {
            openPortalTab(cleanPath)
        }
    }

    private fun openNativePath(path: String): Boolean {
        if (!this::binding.isInitialized) return false
        val cleanPath = path.trim()
        val isMessagePath = cleanPath == "native:messages" ||
            cleanPath.contains("/portal/messages") ||
            cleanPath.contains("/clientportal/messages") ||
            cleanPath.contains("/subportal/messages")

        return when {
            cleanPath == "native:inbox" -> {
                binding.bottomNavigation.selectedItemId = R.id.nav_mail
                nativeNavigationHandled = true
                true
            }
            cleanPath == "native:emails" && store.isOwnerAccount() -> {
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, MailboxesFragment()).commit()
                nativeNavigationHandled = true
                true
            }
            isMessagePath -> {
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, TeamMessagesFragment()).commit()
                nativeNavigationHandled = true
                true
            }
            else -> false
        }
    }

    private fun logout() {
        thread {
            try {
                FirebasePushManager.unregisterCurrentToken(this)
                MobileApiClient(store).logout()
            } catch (_: Exception) {
            }
            store.clear()
            runOnUiThread {
                Snackbar.make(binding.root, "Logged out.", Snackbar.LENGTH_SHORT).show()
                redirectToLogin()
            }
        }
    }

    private fun redirectToLogin(message: String? = null) {
        val intent = Intent(this, LoginActivity::class.java)
        if (!message.isNullOrBlank()) {
            intent.putExtra("status_message", message)
        }
        startActivity(intent)
        finish()
    }
}
