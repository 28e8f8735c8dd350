package pro.alianza.mobile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helper: a local HTTP server that answers /api/mobile/ routes and records each request. */
class FakePortal {
    data class Hit(val method: String, val path: String, val body: String, val auth: String?)

    val hits = CopyOnWriteArrayList<Hit>()
    private val routes = ConcurrentHashMap<String, MockResponse>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                hits += Hit(request.method.orEmpty(), request.path.orEmpty(), request.body.readUtf8(), request.getHeader("Authorization"))
                return routes["${request.method} ${request.path}"]
                    ?: MockResponse().setResponseCode(404).setBody("""{"ok":false,"error":"No route ${request.path}"}""")
            }
        }
        start()
    }
    val url: String = server.url("/").toString().removeSuffix("/")

    fun on(method: String, path: String, json: String, status: Int = 200, delayMs: Long = 0) {
        routes["$method /api/mobile/$path"] = MockResponse().setResponseCode(status).setBody(json).setHeadersDelay(delayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    fun hits(method: String, path: String) = hits.filter { it.method == method && it.path == "/api/mobile/$path" }

    fun signIn(role: String, name: String = "Pat Field"): SessionStore {
        val store = SessionStore(RuntimeEnvironment.getApplication())
        store.saveSession(MobileSession("tok-1", "2030-01-01T00:00:00Z", name, "pat@example.com", role, url, true, if (role == "subcontractor") 7 else null))
        return store
    }

    /**
     * Runs [start], which sends [method] [path], and switches [main] to the dashboard before the answer is
     * handled: the looper stands still until the worker has had the answer, so its result runs after the
     * tab's view is gone, as when a user leaves a tab mid-load.
     */
    fun leaveBeforeAnswer(main: MainActivity, method: String, path: String, start: () -> Unit) {
        val sent = hits(method, path).size
        start()
        main.selectNavItem(R.id.nav_dashboard)
        val end = System.currentTimeMillis() + 8000
        while (hits(method, path).size == sent && System.currentTimeMillis() < end) Thread.sleep(10)
        Thread.sleep(300)
        waitUntil { main.current() is DashboardFragment }
    }

    fun shutdown() = server.shutdown()

    companion object {
        fun metrics(vararg counts: Pair<String, Int>) = counts.joinToString(",", "{", "}") { "\"${it.first}\":${it.second}" }

        fun bootstrap(extra: String = "", metrics: String = "{}") =
            """{"ok":true,"roleView":"owner_admin","portalPath":"/portal","metrics":$metrics,"tasks":[],"opportunities":[],"jobs":[]$extra}"""

        fun alerts(metrics: String = "{}") = """{"ok":true,"alerts":$metrics}"""
    }
}

/** Runs the main looper until the condition holds, while the app's worker threads talk to the server. */
fun launchMain(intent: android.content.Intent? = null): MainActivity =
    org.robolectric.Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

fun MainActivity.current(): androidx.fragment.app.Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

fun MainActivity.nav(): com.google.android.material.bottomnavigation.BottomNavigationView = findViewById(R.id.bottomNavigation)

/** The latest dialog as the AlertDialog that MaterialAlertDialogBuilder makes. */
fun latestAlert(): androidx.appcompat.app.AlertDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

/** Waits for the activity to start the given one, passing over other starts such as permission requests. */
fun android.app.Activity.waitForStart(target: Class<*>): android.content.Intent {
    var found: android.content.Intent? = null
    waitUntil {
        found = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.className == target.name }
        found != null
    }
    return found!!
}

fun waitUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Advancing the clock lets Choreographer frames run, so lists lay out their rows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met in ${timeoutMs}ms")
}

fun androidx.recyclerview.widget.RecyclerView.clickRow(position: Int) {
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

fun <T : View> View.findAll(type: Class<T>): List<T> {
    val own = if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()
    return own + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).findAll(type) } else emptyList()
}
