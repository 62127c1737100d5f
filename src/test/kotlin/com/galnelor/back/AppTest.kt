/*
 * Base for Robolectric tests that run the real app end to end. Before each test it starts a
 * SheetsServer on the sample sheet and points the app at it through the system property that App
 * reads when Koin builds ProgramRepository. After each test it closes the server, stops Koin, and
 * resets static state that would otherwise leak into the next test. It keeps its own stack of
 * ActivityControllers to imitate how Android pauses, resumes and destroys activities as they open
 * over one another. Its idling helpers wait for work that finishes off the main thread.
 */
package com.galnelor.back

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.galnelor.back.model.network.program.ProgramRepository
import com.galnelor.back.model.preference.SettingsPreferences
import com.galnelor.back.service.DownloadVideoForegroundService
import com.galnelor.back.ui.activity.MainActivity
import com.galnelor.back.ui.activity.SimpleActivity
import com.galnelor.back.ui.activity.base.BaseMvpFragmentActivity
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sheets.SheetsServer
import java.io.File
import java.time.Duration

/**
 * Runs the app as Android would under Robolectric, with the Google Sheets stand-in serving the sample sheet.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Robolectric builds a new App for each test, and its onCreate calls startKoin, which is why
     * stopAll must stop Koin.
     */
    protected val app: App get() = RuntimeEnvironment.getApplication() as App
    protected lateinit var sheets: SheetsServer
    /**
     * Controllers in launch order; the last one is treated as the activity on top.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startSheets() {
        sheets = SheetsServer(app.getString(R.string.spreadsheet_id), File("stubs/sheets/sample-sheet.json"))
        // This runs after App.onCreate yet still takes effect, because the repository reads the
        // property only when Koin first builds it.
        System.setProperty(App.SHEETS_URL_PROPERTY, sheets.url)
    }

    @After
    fun stopAll() {
        sheets.close()
        // Koin allows only one global start, so it is stopped here to let the next test's
        // App.onCreate start it again.
        stopKoin()
        // Static fields survive from one test to the next in the same JVM, so they are reset by
        // hand.
        BillingClient.standInPurchases.clear()
        DownloadVideoForegroundService.downloadingKey = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper and its clock until the condition holds, letting background threads work. */
    fun idleUntil(condition: () -> Boolean) {
        // Gives up after five seconds instead of hanging, and the caller's next assertion then
        // reports the failure.
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            // Advances the main looper's clock by 10 ms so delayed main-thread work runs, then
            // sleeps 10 ms of real time so other threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition() || System.currentTimeMillis() > deadline) break
            Thread.sleep(10)
        }
        // A final idle runs whatever was queued by the step that met the condition.
        idle()
    }

    fun startMain(): MainActivity = launch(Robolectric.buildActivity(MainActivity::class.java))

    /** Starts the activity that the app last asked for, pausing the one on top, as Android does. */
    fun launchStarted(): SimpleActivity {
        // Robolectric only records intents passed to startActivity, so this takes a recorded one
        // and builds the activity by hand.
        val intent = shadowOf(app).nextStartedActivity
        assertNotNull("no activity started", intent)
        return launchOnTop(intent)
    }

    private fun launchOnTop(intent: Intent): SimpleActivity {
        // Pausing the previous top removes its navigator, so the router's commands go to the new
        // activity, just as BaseMvpFragmentActivity.onPause arranges on a device.
        controllers.lastOrNull()?.pause()
        return launch(Robolectric.buildActivity(SimpleActivity::class.java, intent))
    }

    /** Closes the activity on top and resumes the one below it, as Android does when one finishes. */
    fun closeTop() {
        // Needs at least two activities open: the top one is destroyed and removed, then the one
        // below resumes and sets its navigator again.
        controllers.removeAt(controllers.size - 1).pause().stop().destroy()
        controllers.last().resume()
        idle()
    }

    /** Rebuilds the activity on top, as a rotation does. */
    fun rotate() = (controllers.last().recreate().get() as SimpleActivity).also { idle() }

    /** Opens a program from the Programs screen, as a tap on its card does. */
    fun openProgram(position: Int): SimpleActivity {
        val main = startMain()
        // A lambda, so every call looks the list up again in case the view has been rebuilt.
        val list = { main.supportFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.rvPrograms) }
        // Programs reach the list asynchronously from the server, so this waits until the card at
        // position exists; position 0 needs at least one child.
        idleUntil { list().childCount > position }
        list().getChildAt(position).findViewById<View>(R.id.vCard).performClick()
        return launchStarted()
    }

    /** Opens a screen in its own activity, as the app's screens do with inNewActivity set. */
    fun open(screen: Screens.Screen) = launchOnTop(SimpleActivity.newIntent(app, screen))

    fun BaseMvpFragmentActivity.shown() = supportFragmentManager.findFragmentById(R.id.vFragmentContainer)

    private fun <T : Activity> launch(controller: ActivityController<T>): T {
        controllers.add(controller)
        // setup runs create, start, postCreate, resume and visible, and the idle afterwards runs
        // whatever those steps posted.
        return controller.setup().get().also { idle() }
    }

    /** Caches the sample programs as the Programs screen does after a read. */
    fun cachePrograms() {
        // Uses the same Koin repository as the app, so the read goes to the SheetsServer;
        // blockingFirst waits for the first emission.
        val programs = KoinJavaComponent.get(ProgramRepository::class.java).requestPrograms().blockingFirst()
        Realm.getDefaultInstance().executeTransaction { it.insert(programs) }
    }

    /**
     * Both helpers use the same preferences the app writes, so tests see what ProFragment stores.
     */
    fun setPro() = SettingsPreferences(app).setPro(true)

    fun isPro() = SettingsPreferences(app).isPro()
}
