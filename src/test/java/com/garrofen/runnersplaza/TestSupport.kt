package com.garrofen.runnersplaza

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrofen.runnersplaza.adapter.DataListAdapter
import com.garrofen.runnersplaza.componet.SyncRaceEventService
import com.garrofen.runnersplaza.fragment.AbstractListFragment
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.persistence.RaceEventHelper
import com.garrofen.runnersplaza.persistence.preference.GeneralSettingPreference
import com.garrofen.runnersplaza.persistence.preference.RaceEventPreference
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.viewmodel.RaceEventListViewModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.Closeable
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/**
 * Runs stubs/RaceEventServiceStub.java on a free loopback port, serving [data], and points the
 * app's HTTP requests at it through the JVM's proxy setting.
 */
class ServiceStub(data: File) : Closeable {
    /**
     * The stub runs as a single-file Java source program in a second JVM started from this one's
     * java binary. stderr is merged into stdout, so if the stub fails to start, its error text
     * becomes the first line and toInt below throws.
     */
    private val process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path,
        "stubs/RaceEventServiceStub.java", data.path
    ).redirectErrorStream(true).start()

    init {
        // Blocks until the stub prints "listening on <port>", so the port is open before the app
        // makes any request.
        pointAt(process.inputStream.bufferedReader().readLine().removePrefix("listening on ").toInt())
    }

    override fun close() {
        // Only the child process stops; the proxy properties stay set until the next pointAt.
        process.destroy()
    }

    companion object {
        /** Points the app's HTTP requests at [port] on this machine. */
        fun pointAt(port: Int) {
            // Every http URL the app requests goes to this host and port as a proxy, so the stub
            // answers whatever host the app names. https requests are not affected.
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", port.toString())
        }

        /** Points the app's HTTP requests at a loopback port that nothing listens on. */
        fun pointAtClosedPort() = pointAt(ServerSocket(0).use { it.localPort })
    }
}

/**
 * Runs the main looper, frames included, until [condition] holds and a little longer, so that what
 * it started settles; background work goes on in its own threads.
 */
fun waitUntil(condition: () -> Boolean) {
    // Gives up after 30 seconds, so a condition that never holds fails the test instead of hanging
    // it.
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each pass advances the main looper's clock by one 16 ms frame and runs what became due.
        // The sleep gives background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(10)
    }
    // Ten more passes (160 ms of looper time) let the work set off by the last change settle, such
    // as layout and adapter updates.
    repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(10)
    }
}

/**
 * Base of the tests that run the app: each starts with fresh singletons, and the activities it
 * started are destroyed after it, so that no coroutine of theirs outlives it.
 */
abstract class AppTest {
    val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Every activity this test started, in start order.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun resetSingletons() = resetApp()

    @After
    fun closeActivities() = controllers.reversed().forEach { it.close() }

    fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).also { controllers += it }.setup().get()

    /** Starts the app as the launcher does. */
    fun launch(): RaceEventActivity =
        start(RaceEventActivity::class.java, context.packageManager.getLaunchIntentForPackage(context.packageName))
}

/**
 * Waits until the shown list has loaded, its adapter holds what the view model loaded and the rows
 * are laid out, and returns the names of its rows.
 */
fun AppCompatActivity.listedNames(): List<String> {
    waitUntil {
        val fragment = supportFragmentManager.findFragmentById(R.id.contentLayout) as? AbstractListFragment
        val view = fragment?.view ?: return@waitUntil false
        // Null until the view model's first load has finished.
        val loaded = ViewModelProvider(fragment).get(RaceEventListViewModel::class.java).raceEventList.value
        val list = view.findViewById<RecyclerView>(R.id.listView)
        // Refresh stopped, data loaded, progress hidden, adapter holding exactly that list
        // (skipped for an empty list), and no layout or adapter update pending.
        !view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing && loaded != null &&
            view.findViewById<View>(R.id.progressContainer).visibility == View.GONE &&
            (loaded.isEmpty() || (list.adapter as DataListAdapter).currentList == loaded) &&
            !list.isLayoutRequested && !list.hasPendingAdapterUpdates()
    }
    // Only the rows attached to the RecyclerView are returned; rows scrolled off screen are
    // absent.
    return rows().map { it.findViewById<TextView>(R.id.nameTextView).text.toString() }
}

/** The rows the list shows. */
fun Activity.rows(): List<View> {
    val list = findViewById<RecyclerView>(R.id.listView)
    // Children are the laid-out rows only, not everything the adapter holds.
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/**
 * Robolectric gives each test a new application but keeps static fields, so the app's singletons
 * are dropped before each test.
 */
fun resetApp() {
    // Fields are found by name, so renaming any of them makes getDeclaredField throw in every
    // test.
    listOf(
        RaceEventHelper::class.java to "mInstance",
        RaceEventPreference::class.java to "instance",
        GeneralSettingPreference::class.java to "instance",
        RaceEventManager::class.java to "instance"
    ).forEach { (type, name) ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    // isSyncing is static as well and would otherwise carry over from an earlier test.
    SyncRaceEventService.isSyncing.set(false)
    // Night mode and the default locale are process-wide. Fixing them keeps the colours and
    // English texts the tests compare the same in every test.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    Locale.setDefault(Locale.US)
}

/** A date [days] from today at [hour] o'clock in the service's format. */
fun day(days: Int, hour: Int = 8): String {
    // Starts from the current time, so dates move with the clock and each listing stays relative
    // to the run day. Example: day(-30, 0) is midnight thirty days ago.
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DATE, days)
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    return DateUtil.format(calendar.time)
}

/** One listing entry as the service sends it; [fields] override the defaults. */
fun event(id: Int?, name: String, raceDay: Int, vararg fields: Pair<String, Any?>): JSONObject {
    val json = JSONObject()
        .put("流水號", id ?: JSONObject.NULL).put("名稱", name).put("英文名稱", "$name EN")
        .put("日期", day(raceDay)).put("地點", "地點$id").put("英文地點", "Place $id")
        .put("里程", "42.195,10").put("比賽等級", "1").put("比賽區域", "北").put("費用", "NT$500")
        .put("報名開始日期", day(-30, 0)).put("截止日期", day(20, 0)).put("URL", "https://example.com/$id")
        .put("資料登錄日期", day(-60)).put("資料修改日期", day(-60))
        .put("主辦單位", "主辦$id").put("英文主辦單位", "Organizer $id").put("限額", "1000")
    // Applied after the defaults, so a pair replaces that field. A null value is sent as JSON null
    // instead of removing the key.
    fields.forEach { (key, value) -> json.put(key, value ?: JSONObject.NULL) }
    return json
}

/** Writes [events] as the service's JSON array to a temporary file. */
fun listing(vararg events: JSONObject): File =
    File.createTempFile("events", ".json").apply {
        deleteOnExit()
        writeText(JSONArray(events.toList()).toString())
    }
