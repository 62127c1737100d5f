/*
 * Runs the app once against the sample sheet in stubs/sheets, prints the program titles and saves
 * the rendered screen, without any assertions. The test points App.SHEETS_URL_PROPERTY at the
 * server before MainActivity is built. It then pumps the main looper until the list has children
 * or ten seconds have passed.
 */
package com.galnelor.back

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.galnelor.back.ui.activity.MainActivity
import kotlinx.android.synthetic.main.card_program.view.*
import kotlinx.android.synthetic.main.fragment_programs.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sheets.SheetsServer
import java.io.File

/**
 * The start, with Robolectric as the host: the Google Sheets stand-in serves the sample sheet, Android's
 * part (App, then MainActivity) is played, and the Programs screen is printed and saved as a PNG.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        SheetsServer(app.getString(R.string.spreadsheet_id), File("stubs/sheets/sample-sheet.json")).use { server ->
            System.setProperty(App.SHEETS_URL_PROPERTY, server.url)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val deadline = System.currentTimeMillis() + 10_000
            // Evaluated again on each pass, because the list may not exist until the fragment's
            // view is created.
            val list = { activity.supportFragmentManager.fragments.firstNotNullOfOrNull { it.rvPrograms } }
            // Alternates running posted main-thread work with short sleeps that give other threads
            // time to post back, and stops at the first child or at the deadline.
            while ((list()?.childCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            list()?.let { rv -> (0 until rv.childCount).forEach { println("Program: " + rv.getChildAt(it).tvProgramTitle.text) } }
            val root = activity.window.decorView
            // Uses the laid-out size of the decor view, so the image follows the Config
            // qualifiers: 411×731 dp at xhdpi gives 822×1462 px.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved: target/start-screen.png")
        }
    }
}
