/*
 * Runs the app from its launcher intent against a ServiceStub process and waits in listedNames
 * until the first load settles. It then prints the toolbar title, one tab-separated line per
 * laid-out row, any visible empty-list text and the latest toast, and tries to save the window as
 * a PNG. It asserts nothing, so it passes whenever the launch and the wait succeed. ServiceStub is
 * closed, and its process destroyed, when the use block ends.
 */
package com.garrofen.runnersplaza

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (see README): runs the app in Robolectric against the service stand-in
 * serving stubs/race-events.json, waits for the first sync, prints what the screen shows and
 * writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        // The "data" system property names another listing file; without it the default path is
        // resolved against the working directory.
        ServiceStub(File(System.getProperty("data", "stubs/race-events.json"))).use {
            val activity = launch()
            activity.listedNames()

            println("== ${activity.supportActionBar?.title}")
            for (row in activity.rows()) {
                // Views that are not VISIBLE print as empty, so a GONE month header or deadline
                // note leaves a blank column rather than leftover text.
                fun text(id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "" }
                println("${text(R.id.timeGroupTextView)}\t${text(R.id.nameTextView)} | ${text(R.id.dateTextView)} | " +
                        "${text(R.id.locationTextView)} | ${text(R.id.deadLineTextView)} ${text(R.id.deadLineCommentTextView)}")
            }
            val empty = activity.findViewById<TextView>(R.id.emptyTextView)
            if (empty.visibility == View.VISIBLE) println("(empty) ${empty.text}")
            ShadowToast.getTextOfLatestToast()?.let { println("(toast) $it") }

            // A drawing or write failure, such as a missing target directory, is printed instead
            // of failing the run.
            runCatching {
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.onSuccess { println("screen written to target/start-screen.png") }
                .onFailure { println("no screen PNG: native graphics can't draw here ($it)") }
        }
    }
}
